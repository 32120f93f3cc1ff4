// Stand-in for the Unity Ads SDK's BannerErrorInfo (not the real SDK): carries an error message.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    private final String message;

    public BannerErrorInfo(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
