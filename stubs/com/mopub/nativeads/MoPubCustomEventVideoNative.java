// Stand-in for the MoPub SDK: MoPubCustomEventVideoNative, whose MoPubVideoNativeAd is a native video ad.
package com.mopub.nativeads;

public class MoPubCustomEventVideoNative {
    public static class MoPubVideoNativeAd extends BaseNativeAd {
    }
}
