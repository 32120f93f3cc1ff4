// Stand-in for the Unity Ads SDK's UnityAds class (not the real SDK): logs initialize, load and show and answers later on the main thread; remembers loaded placements.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    static final String TAG = "UnityAds";

    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED,
        SKIPPED
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  final IUnityAdsInitializationListener listener) {
        Log.i(TAG, "Initialize: gameId=" + gameId + " testMode=" + testMode + " package=" + context.getPackageName());
        // Initialization always succeeds; onInitializationFailed is never called.
        later(() -> {
            Log.i(TAG, "Initialization complete: gameId=" + gameId);
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        final boolean fill = !"false".equals(System.getProperty("stub.fill", "true"));
        Log.i(TAG, "Load request: placement=" + placementId);
        later(() -> {
            if (fill) {
                loaded.add(placementId);
                Log.i(TAG, "Loaded: placement=" + placementId);
                if (listener != null) {
                    listener.onUnityAdsAdLoaded(placementId);
                }
            } else {
                Log.i(TAG, "No fill: placement=" + placementId);
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL,
                            "No fill for placement " + placementId);
                }
            }
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options,
                            final IUnityAdsShowListener listener) {
        if (!loaded.remove(placementId)) {
            Log.i(TAG, "Show failed, not ready: placement=" + placementId);
            later(() -> {
                if (listener != null) {
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY,
                            "Placement " + placementId + " is not ready");
                }
            });
            return;
        }
        Log.i(TAG, "Show: placement=" + placementId);
        later(() -> {
            if (listener != null) {
                listener.onUnityAdsShowStart(placementId);
            }
        });
        // Completion is posted straight after start with COMPLETED, so SKIPPED and
        // onUnityAdsShowClick are never reported, unlike Unity Ads, which reports completion when
        // the ad ends.
        later(() -> {
            Log.i(TAG, "Show complete: placement=" + placementId + " state=COMPLETED");
            if (listener != null) {
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}
