package com.amazon.device.ads;

/**
 * Reads AdRegistration's package-private state for the Traceback connector.
 */
public final class TracebackAmazonAds {

    private TracebackAmazonAds() {
    }

    /** The app key that the app gave AdRegistration: the id put on each event. */
    public static String getAppKey() {
        return AdRegistration.getAppKey();
    }
}
