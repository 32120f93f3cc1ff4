// Stand-in for the AdColony SDK's AdColonyAppOptions (not the real SDK): keeps and logs the privacy flags and consent strings per framework.
package com.adcolony.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private static final String TAG = "Consent";

    private final Map<String, Boolean> frameworkRequired = new HashMap<>();
    private final Map<String, String> consentStrings = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworkRequired.put(framework, required);
        Log.i(TAG, "AdColony privacy framework " + framework + " required=" + required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        consentStrings.put(framework, consent);
        Log.i(TAG, "AdColony privacy consent " + framework + "=" + consent);
        return this;
    }
}
