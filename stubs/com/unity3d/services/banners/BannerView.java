// Stand-in for the Unity Ads SDK's BannerView (not the real SDK): an empty RelativeLayout whose load is logged and answered later on the main thread.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    private static final String TAG = "UnityAds";

    private final String placementId;
    private final UnityBannerSize size;
    private volatile IListener listener;

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Unlike the Unity Ads SDK, which requests an ad over the network, this stub always
        // succeeds unless the system property stub.fill is "false", then answers on the main
        // thread.
        final boolean fill = !"false".equals(System.getProperty("stub.fill", "true"));
        Log.i(TAG, "Banner load request: placement=" + placementId + " size=" + size.width + "x" + size.height);
        new Handler(Looper.getMainLooper()).post(() -> {
            IListener l = listener;
            if (fill) {
                Log.i(TAG, "Banner loaded: placement=" + placementId);
                if (l != null) {
                    l.onBannerLoaded(this);
                }
            } else {
                BannerErrorInfo error = new BannerErrorInfo("No fill for placement " + placementId);
                Log.i(TAG, "Banner failed to load: placement=" + placementId + " error=" + error);
                if (l != null) {
                    l.onBannerFailedToLoad(this, error);
                }
            }
        });
    }
}
