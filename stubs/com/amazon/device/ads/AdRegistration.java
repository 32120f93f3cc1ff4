// Stand-in for the Amazon Publisher Services SDK's AdRegistration (not the real SDK): keeps and logs the app id and the ad network in use.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    static final String TAG = "Amazon";
    private static AdRegistration instance;
    private static DTBAdNetworkInfo adNetworkInfo;
    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new AdRegistration(appId);
            Log.i(TAG, "register appId=" + appId + " package=" + context.getPackageName());
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
        Log.i(TAG, "ad network=" + info.adNetwork);
    }
}
