// Stand-in for the Tapjoy SDK's Tapjoy class (not the real SDK): keeps and logs the user consent.
package com.tapjoy;

import android.util.Log;

public class Tapjoy {
    private static String userConsent;

    public static void setUserConsent(String consent) {
        userConsent = consent;
        Log.i("Consent", "Tapjoy user consent=" + consent);
    }
}
