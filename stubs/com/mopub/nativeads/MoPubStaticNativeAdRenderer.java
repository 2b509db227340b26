// Stand-in for the MoPub SDK: MoPubStaticNativeAdRenderer, which keeps the views that it rendered.
package com.mopub.nativeads;

import android.view.View;

import java.util.WeakHashMap;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    private final WeakHashMap<View, Object> mViewHolderMap = new WeakHashMap<>();
}
