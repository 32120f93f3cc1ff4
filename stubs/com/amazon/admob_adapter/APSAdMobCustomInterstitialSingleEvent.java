// Stand-in for the Amazon AdMob adapter's interstitial custom event class (not the real adapter): only used as the key of the request extras.
package com.amazon.admob_adapter;

public class APSAdMobCustomInterstitialSingleEvent {
}
