// Stand-in for the Fyber SDK's InneractiveAdManager (not the real SDK): keeps and logs the GDPR consent and consent string.
package com.fyber.inneractive.sdk.external;

import android.util.Log;

public class InneractiveAdManager {
    private static Boolean gdprConsent;
    private static String gdprConsentString;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
        Log.i("Consent", "Fyber GDPR consent=" + consent);
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
        Log.i("Consent", "Fyber GDPR consent string=" + consentString);
    }
}
