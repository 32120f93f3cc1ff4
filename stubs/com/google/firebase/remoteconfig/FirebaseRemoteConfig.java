// Stand-in for the Firebase Remote Config SDK's FirebaseRemoteConfig (not the real SDK): fetches the backend's values from the JSON file named by stub.remoteConfig.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static final String TAG = "RemoteConfig";
    private static FirebaseRemoteConfig instance;

    private volatile Map<String, String> activated = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * The settings argument is ignored, so fetch timeouts and minimum fetch intervals set by
     * callers have no effect here.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync (default settings)");
        return Task.forResult(null);
    }

    /**
     * The result is true when the fetched values were activated, false when nothing was fetched
     * or the fetched values equal the active ones.
     */
    public Task<Boolean> fetchAndActivate() {
        // The JSON file is read again on every call with no throttling, unlike Firebase, which
        // fetches from its backend and honours the minimum fetch interval; there are no in-app
        // defaults, so getAll holds only fetched keys.
        String file = System.getProperty("stub.remoteConfig");
        if (file == null || !Files.isRegularFile(Path.of(file))) {
            Log.i(TAG, "fetchAndActivate: nothing fetched (stub.remoteConfig=" + file + ")");
            return Task.forResult(false);
        }
        Map<String, String> fetched = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(Files.readString(Path.of(file)));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fetched.put(key, json.getString(key));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "fetchAndActivate: cannot read " + file + ": " + e);
            return Task.forResult(false);
        }
        boolean changed = !fetched.equals(activated);
        activated = Collections.unmodifiableMap(fetched);
        Log.i(TAG, "fetchAndActivate: " + fetched + " from " + file + ", activated=" + changed);
        return Task.forResult(changed);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : activated.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }

    public String getString(String key) {
        String value = activated.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = activated.get(key);
        if (value == null) return false;
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }

    public long getLong(String key) {
        String value = activated.get(key);
        if (value == null) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
