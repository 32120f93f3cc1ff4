// Stand-in for the Vungle AdMob mediation adapter's VungleConsent (not the real adapter): keeps and logs the consent status and message version.
package com.vungle.mediation;

import android.util.Log;

import com.vungle.warren.Vungle;

public class VungleConsent {
    private static Vungle.Consent consent;
    private static String consentMessageVersion;

    public static void updateConsentStatus(Vungle.Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
        Log.i("Consent", "Vungle consent=" + status + " version=" + messageVersion);
    }
}
