// Stand-in for the Firebase Cloud Messaging SDK's FirebaseMessaging (not the real SDK): hands out one registration token per process.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String TOKEN = UUID.randomUUID().toString();
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        Log.i(TAG, "getToken " + TOKEN);
        return Task.forResult(TOKEN);
    }
}
