// Stand-in for the MoPub SDK: MoPubVideoNativeAdRenderer, which keeps the video ad views that it rendered.
package com.mopub.nativeads;

import android.view.View;

import java.util.WeakHashMap;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {
    private final WeakHashMap<View, Object> mMediaViewHolderMap = new WeakHashMap<>();
}
