// Stand-in for the Amazon Publisher Services SDK's DTBAdCallback (not the real SDK).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse dtbAdResponse);

    void onFailure(AdError adError);
}
