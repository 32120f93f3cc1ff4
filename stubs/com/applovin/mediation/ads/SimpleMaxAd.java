// Stand-in for the ad object the AppLovin MAX SDK hands to listeners (not the real SDK).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

final class SimpleMaxAd implements MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private final String networkName;
    private final double revenue;

    SimpleMaxAd(MaxAdFormat format, String adUnitId, String networkName, double revenue) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        // No placement is ever set by the project.
        return null;
    }
}
