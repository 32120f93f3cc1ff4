/*
 * Shows an adaptive AdMob banner that carries an Amazon bid bundle, laid over the Unity activity's
 * content at the top or bottom edge. Each refresh destroys the current AdView and builds a new one
 * rather than reloading it in place. A load or failure schedules one refresh task on a shared
 * Timer, and the new view's listener schedules the next, so the refreshes form a chain. The size
 * and Amazon bundle are computed once in the constructor and reused by every view that follows.
 * Visibility and refresh timing follow the shared AdManager fields bannerHidden and
 * banner_refresh.
 */
package barcelona.blackout.ads;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;

import barcelona.blackout.adjust.AdjustManager;

import com.amazon.admob_adapter.APSAdMobCustomBannerSingleEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.firebase.MessagingUnityPlayerActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Banner {
    /**
     * Replaced on every refresh; null only briefly inside refreshAd while the old view is torn
     * down.
     */
    private AdView mAdView;
    /**
     * A single Timer thread runs the delayed first request and every refresh task, which is why
     * each of them posts back to the UI thread.
     */
    Timer timer = new Timer();
    /**
     * Counts createAdView calls, so only the very first view gets the startup delay.
     */
    int requestCount = 0;
    boolean bannerAtTop = false;
    String adUnitId;
    Bundle amazonBundle;
    AdSize adSize;

    public Banner(String adUnitId, String amazonSlotId, boolean bannerAtTop) {
        this.bannerAtTop = bannerAtTop;

        // The size must exist before the Amazon bundle is built, because the bundle uses its width
        // and height.
        adSize = getAdSize();
        this.adUnitId = adUnitId;
        amazonBundle = DTBAdUtil.createAdMobBannerRequestBundle(amazonSlotId,adSize.getWidth(), adSize.getHeight());

        // Creating the view and adding it to the content view is posted to the UI thread, where
        // Android views must be handled.
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdView();
            }
        });
    }

    private AdSize getAdSize() {
        // Adaptive banner width in dp, based on the full screen width.
        Display display = AdManager.instance.unityActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp and truncates, e.g. 1080 px at density 2.75 gives 392.7, then 392
        // dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AdManager.instance.unityActivity, adWidth);
    }

    private void createAdView() {
        // Create an ad.
        mAdView = new AdView(AdManager.instance.unityActivity);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(adSize);
        // Starts hidden and becomes visible only through show() once an ad has loaded.
        mAdView.setVisibility(View.GONE);

        // Added straight to the activity's content, on top of the Unity view, using the gravity
        // and cutout margins from getLayoutParams.
        AdManager.instance.unityActivity.addContentView(mAdView, getLayoutParams());

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // banner_refresh is in seconds, and zero or less turns refresh off, e.g. 30
                // schedules the refresh 30000 ms later.
                if (AdManager.instance.banner_refresh > 0) {
                    TimerTask updateBanner = new TimerTask() {
                        @Override
                        public void run() {
                            refreshAd();
                        }
                    };

                    timer.schedule(updateBanner, AdManager.instance.banner_refresh * 1000);
                }

                // A hidden banner keeps loading but stays GONE until show() is called elsewhere.
                if (!AdManager.instance.bannerHidden)
                    show();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load waits the same interval, so the banner is not left blank.
                if (AdManager.instance.banner_refresh > 0) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            refreshAd();
                        }
                    }, AdManager.instance.banner_refresh * 1000);
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        mAdView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue value) {
                if (value == null)
                    return;

                // Name of the mediation adapter that served the ad
                String adapter = mAdView.getResponseInfo() != null ? mAdView.getResponseInfo().getMediationAdapterClassName() : "";
                // Revenue is reported in micros under the type "banner", and to Adjust only when
                // its manager exists.
                AdManager.instance.OnAdImpression("banner", mAdView.getAdUnitId(),adapter, value.getValueMicros());

                if (AdjustManager.instance != null)
                    AdjustManager.instance.OnAdImpression(value);
            }
        });

        requestCount++;

        // The first request is delayed; later ones are sent right away.
        if (requestCount == 1) {
            TimerTask updateBanner = new TimerTask() {
                @Override
                public void run() {
                    Request();
                }
            };
            // The 2000 ms wait runs on the timer thread, and loadAd then hops to the UI thread.
            timer.schedule(updateBanner, 2000);
        } else {
            Request();
        }

    }

    /**
     * Every request, first or refreshed, reuses the one Amazon bundle built in the constructor.
     */
    void Request() {

        AdRequest adRequest = new AdRequest.Builder()
                .addCustomEventExtrasBundle(APSAdMobCustomBannerSingleEvent.class, amazonBundle)
                .build();

        loadAd(adRequest);
    }

    public void loadAd(AdRequest adRequest) {
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.loadAd(adRequest);
            }
        });
    }

    public void refreshAd() {
        // No new timer task is scheduled on this path, so the refresh chain pauses and only the
        // scheduleRefreshBanner flag records that a refresh was due.
        if (!MessagingUnityPlayerActivity.canRefreshBanner) {
            MessagingUnityPlayerActivity.scheduleRefreshBanner = true;
            return;
        }

        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    // The old view is destroyed and detached before a new one is made, so views do
                    // not pile up in the content view.
                    mAdView.destroy();

                    ViewParent viewParent = mAdView.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(mAdView);
                    }

                    mAdView = null;
                }

                createAdView();
            }
        });
    }

    public void show() {
        // While a load is in progress this returns early; onAdLoaded calls show() itself once the
        // ad arrives.
        if (mAdView.isLoading())
            return;

        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mAdView.setVisibility(View.VISIBLE);
                // resume and pause are paired with the visibility changes, so a hidden banner is
                // also paused.
                mAdView.resume();
            }
        });
    }

    public void hide() {
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.setVisibility(View.GONE);
                mAdView.pause();
            }
        });

    }

    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Horizontally centred, anchored to the top or bottom edge by bannerAtTop.
        if (bannerAtTop)
            lp.gravity = Gravity.TOP | Gravity.CENTER;
        else
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER;

        // All four cutout insets become pixel margins whichever edge is used, e.g. an 80 px top
        // inset pushes a top banner down 80 px.
        Insets insets = getSafeInsets();
        lp.bottomMargin = insets.bottom;
        lp.rightMargin = insets.right;
        lp.leftMargin = insets.left;
        lp.topMargin = insets.top;

        return lp;
    }

    public void updatePosition() {

        // Does nothing when there is no view or the banner is hidden.
        if (mAdView == null || AdManager.instance.bannerHidden)
            return;

        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = getLayoutParams();
                mAdView.setLayoutParams(lp);
            }
        });
    }

    private class Insets
    {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Returns zeros below Android P, where DisplayCutout does not exist, and also when the window,
     * its insets or a cutout is missing.
     */
    private Insets getSafeInsets()
    {
        Insets insets = new Insets();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return insets;

        Window window = AdManager.instance.unityActivity.getWindow();
        if(window == null)
            return insets;

        View decorView = window.getDecorView();
        if(decorView.getRootWindowInsets() == null)
            return insets;

        DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
        if(cutout == null)
            return insets;

        insets.top = cutout.getSafeInsetTop();
        insets.left = cutout.getSafeInsetLeft();
        insets.bottom = cutout.getSafeInsetBottom();
        insets.right = cutout.getSafeInsetRight();

        return insets;
    }

    /**
     * Like getAdSize it gives the width in dp, but as a float without truncation, e.g. 1080 / 2.75
     * = 392.7.
     */
    float GetDpWidth() {
        DisplayMetrics displayMetrics = AdManager.instance.unityActivity.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels / displayMetrics.density;
    }
}
