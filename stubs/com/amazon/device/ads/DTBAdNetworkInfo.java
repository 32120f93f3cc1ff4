// Stand-in for the Amazon Publisher Services SDK's DTBAdNetworkInfo (not the real SDK): names the mediation network the bids go to.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }
}
