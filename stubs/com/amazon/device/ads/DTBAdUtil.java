// Stand-in for the Amazon Publisher Services SDK's DTBAdUtil (not the real SDK): builds the AdMob custom event bundles carrying the slot id and size, and logs them.
package com.amazon.device.ads;

import android.os.Bundle;
import android.util.Log;

public class DTBAdUtil {
    private DTBAdUtil() {
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_slot_uuid", slotUUID);
        bundle.putBoolean("amazon_interstitial", true);
        Log.i(AdRegistration.TAG, "AdMob interstitial bundle slot=" + slotUUID);
        return bundle;
    }

    public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_slot_uuid", slotUUID);
        bundle.putInt("amazon_width", width);
        bundle.putInt("amazon_height", height);
        Log.i(AdRegistration.TAG, "AdMob banner bundle slot=" + slotUUID + " size=" + width + "x" + height);
        return bundle;
    }
}
