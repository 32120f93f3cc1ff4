// Stand-in for the Amazon AdMob adapter's banner custom event class (not the real adapter): only used as the key of the request extras.
package com.amazon.admob_adapter;

public class APSAdMobCustomBannerSingleEvent {
}
