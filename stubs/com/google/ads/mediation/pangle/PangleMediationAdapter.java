// Stand-in for the Pangle AdMob mediation adapter (not the real adapter): keeps and logs the GDPR consent value.
package com.google.ads.mediation.pangle;

import android.util.Log;

public class PangleMediationAdapter {
    private static int gdprConsent = -1;

    public static void setGDPRConsent(int consent) {
        gdprConsent = consent;
        Log.i("Consent", "Pangle GDPR consent=" + consent);
    }
}
