package com.google.firebase;

import barcelona.blackout.ads.AdManager;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. While it is paused, banner refreshes are put off, and one that was put off
 * runs once on resume.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
    public static boolean canRefreshBanner = true;
    public static boolean scheduleRefreshBanner = false;

    @Override
    protected void onPause() {
        canRefreshBanner = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        canRefreshBanner = true;

        if (scheduleRefreshBanner) {
            scheduleRefreshBanner = false;
            if (AdManager.instance != null && AdManager.instance.banner != null) AdManager.instance.banner.refreshAd();
        }
    }
}
