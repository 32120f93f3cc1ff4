// Stand-in for the Amazon Publisher Services SDK's DTBAdNetwork (not the real SDK).
package com.amazon.device.ads;

public enum DTBAdNetwork {
    ADMOB,
    MAX
}
