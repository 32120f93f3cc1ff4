// Stand-in for the AppLovin SDK's AppLovinPrivacySettings class (not the real SDK): keeps and logs the user consent.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    static volatile Boolean consent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        consent = hasUserConsent;
        Log.i(AppLovinSdk.TAG, "Privacy: hasUserConsent=" + hasUserConsent);
    }
}
