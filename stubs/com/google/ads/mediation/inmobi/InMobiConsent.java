// Stand-in for the InMobi AdMob mediation adapter's InMobiConsent (not the real adapter): keeps and logs the GDPR consent object.
package com.google.ads.mediation.inmobi;

import android.util.Log;

import org.json.JSONObject;

public class InMobiConsent {
    private static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
        Log.i("Consent", "InMobi GDPR consent=" + consentObject);
    }
}
