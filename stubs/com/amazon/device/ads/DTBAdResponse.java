// Stand-in for the Amazon Publisher Services SDK's DTBAdResponse (not the real SDK): the bid answered for the requested slots.
package com.amazon.device.ads;

import java.util.Arrays;

public class DTBAdResponse {
    private final DTBAdSize[] sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = sizes;
    }

    @Override
    public String toString() {
        return "DTBAdResponse" + Arrays.toString(sizes);
    }
}
