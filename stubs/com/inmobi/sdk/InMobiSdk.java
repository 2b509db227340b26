// Stand-in for the InMobi SDK: InMobiSdk, which names the SDK's version.
package com.inmobi.sdk;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public static String getVersion() {
        return "7.1.1";
    }
}
