// Stand-in for the Google Mobile Ads SDK's LoadAdError (not the real SDK).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }

    static boolean fillRequested() {
        return !"false".equals(System.getProperty("stub.fill", "true"));
    }
}
