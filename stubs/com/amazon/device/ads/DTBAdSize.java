// Stand-in for the Amazon Publisher Services SDK's DTBAdSize (not the real SDK): a slot id with its width and height (0x0 for an interstitial).
package com.amazon.device.ads;

public class DTBAdSize {
    final int width;
    final int height;
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    @Override
    public String toString() {
        return slotUUID + " " + width + "x" + height;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID);
        }

        @Override
        public String toString() {
            return slotUUID + " interstitial";
        }
    }
}
