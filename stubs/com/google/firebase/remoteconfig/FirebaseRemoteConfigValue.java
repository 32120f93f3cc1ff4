// Stand-in for the Firebase Remote Config SDK's FirebaseRemoteConfigValue (not the real SDK): holds one value as a string.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
