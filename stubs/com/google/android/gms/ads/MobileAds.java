// Stand-in for the Google Mobile Ads SDK's MobileAds class (not the real SDK): logs the start and reports completion later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static final String TAG = "AdMob";

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        Log.i(TAG, "MobileAds initialize package=" + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "MobileAds initialization complete");
                if (listener != null)
                    listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }
}
