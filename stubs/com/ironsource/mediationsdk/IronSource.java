// Stand-in for the ironSource SDK's IronSource class (not the real SDK): keeps and logs the user consent.
package com.ironsource.mediationsdk;

import android.util.Log;

public class IronSource {
    private static Boolean consent;

    public static void setConsent(boolean userConsent) {
        consent = userConsent;
        Log.i("Consent", "IronSource consent=" + userConsent);
    }
}
