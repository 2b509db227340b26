// Stand-in for the MoPub SDK: MoPub, which names the SDK's version.
package com.mopub.common;

public class MoPub {
    public static final String SDK_VERSION = "5.0.0";
}
