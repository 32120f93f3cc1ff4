// Stand-in for the Play In-App Review library's ReviewManager (not the real library): logs the review request and launch.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private static final String TAG = "PlayReview";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "requestReviewFlow");
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i(TAG, "launchReviewFlow in " + activity.getClass().getName());
        return Task.forResult(null);
    }
}
