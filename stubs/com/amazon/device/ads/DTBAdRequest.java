// Stand-in for the Amazon Publisher Services SDK's DTBAdRequest (not the real SDK): logs the bid request and answers later on the main thread, a response unless stub.fill is "false", then a "no fill" error.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes.clone();
    }

    public void loadAd(final DTBAdCallback callback) {
        final boolean fill = !"false".equals(System.getProperty("stub.fill", "true"));
        final DTBAdSize[] requested = sizes;
        Log.i(AdRegistration.TAG, "bid request sizes=" + Arrays.toString(requested));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    DTBAdResponse response = new DTBAdResponse(requested);
                    Log.i(AdRegistration.TAG, "bid success " + response);
                    callback.onSuccess(response);
                } else {
                    AdError error = new AdError(AdError.ErrorCode.NO_FILL, "no fill");
                    Log.i(AdRegistration.TAG, "bid failure sizes=" + Arrays.toString(requested) + " " + error);
                    callback.onFailure(error);
                }
            }
        });
    }
}
