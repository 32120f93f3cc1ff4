// Stand-in for the AppLovin MAX SDK's MaxAd interface (not the real SDK).
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    MaxAdFormat getFormat();

    String getAdUnitId();

    String getPlacement();
}
