// Stand-in for the Google Mobile Ads SDK's ResponseInfo (not the real SDK): names the mediation adapter that served the ad, taken from stub.admobAdapter at load time.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mediationAdapterClassName;

    ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    static ResponseInfo forLoad() {
        return new ResponseInfo(System.getProperty("stub.admobAdapter", "com.google.ads.mediation.admob.AdMobAdapter"));
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
