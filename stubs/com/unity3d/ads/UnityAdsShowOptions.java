// Stand-in for the Unity Ads SDK's UnityAdsShowOptions class (not the real SDK): carries no options.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
