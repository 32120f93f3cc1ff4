// Stand-in for the AppLovin AdMob mediation adapter's AppLovinInitializer (not the real adapter): logs the start and answers success later on the main thread.
package com.google.ads.mediation.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinInitializer {
    private static final String TAG = "Consent";
    private static AppLovinInitializer instance;

    public interface OnInitializeSuccessListener {
        void onInitializeSuccess(String sdkKey);
    }

    private AppLovinInitializer() {
    }

    public static synchronized AppLovinInitializer getInstance() {
        if (instance == null)
            instance = new AppLovinInitializer();
        return instance;
    }

    /**
     * Ignores the context and always reports success after one main-thread post, without starting
     * any real SDK.
     */
    public void initialize(Context context, final String sdkKey, final OnInitializeSuccessListener listener) {
        Log.i(TAG, "AppLovin adapter initialize sdkKey=" + sdkKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "AppLovin adapter initialized sdkKey=" + sdkKey);
                if (listener != null)
                    listener.onInitializeSuccess(sdkKey);
            }
        });
    }
}
