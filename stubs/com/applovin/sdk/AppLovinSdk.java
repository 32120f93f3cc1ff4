// Stand-in for the AppLovin SDK's AppLovinSdk class (not the real SDK): logs its setup and answers initialization later on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    static final String TAG = "AppLovin";

    private static AppLovinSdk instance;

    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
        Log.i(TAG, "Mediation provider set: " + provider);
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Initialization here always reports success after one main-thread post and makes no network
     * call, unlike the AppLovin SDK.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        Log.i(TAG, "SDK initialize: package=" + context.getPackageName()
                + " mediationProvider=" + sdk.mediationProvider
                + " hasUserConsent=" + AppLovinPrivacySettings.consent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SDK initialized: countryCode=" + sdk.configuration.getCountryCode());
                if (listener != null) {
                    listener.onSdkInitialized(sdk.configuration);
                }
            }
        });
    }
}
