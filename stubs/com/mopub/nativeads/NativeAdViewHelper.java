// Stand-in for the MoPub SDK: NativeAdViewHelper, whose static map ties each ad view to its NativeAd.
package com.mopub.nativeads;

import android.view.View;

import java.util.WeakHashMap;

class NativeAdViewHelper {
    private static WeakHashMap<View, NativeAd> sNativeAdMap = new WeakHashMap<>();
}
