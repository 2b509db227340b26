// Stand-in for Amazon Mobile Ads: AdRegistration, where the app gives its app key and reads the SDK's version.
package com.amazon.device.ads;

public final class AdRegistration {
    private static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    static String getAppKey() {
        return appKey;
    }

    public static String getVersion() {
        return "5.9.0";
    }
}
