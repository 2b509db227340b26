package com.mopub.nativeads;

/**
 * Hands the Traceback connector the package-private SDK class whose static WeakHashMap maps ad
 * views to their NativeAd.
 */
public final class TBNativeAdViewHelper {

    private TBNativeAdViewHelper() {
    }

    public static Class<?> getNativeAdViewHelperClass() {
        return NativeAdViewHelper.class;
    }
}
