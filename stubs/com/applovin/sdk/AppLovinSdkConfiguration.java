// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration class (not the real SDK): the country code is the device locale's country.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
