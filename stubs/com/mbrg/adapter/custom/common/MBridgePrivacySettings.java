// Stand-in for the Mintegral adapter's MBridgePrivacySettings (not the real adapter): keeps and logs the user consent.
package com.mbrg.adapter.custom.common;

import android.content.Context;
import android.util.Log;

public class MBridgePrivacySettings {
    private static Boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
        Log.i("Consent", "Mintegral user consent=" + consent);
    }
}
