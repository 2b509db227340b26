// Stand-in for the MoPub SDK: BaseNativeAd, a native ad as its network gives it; it tells its listener of impressions and clicks.
package com.mopub.nativeads;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseNativeAd {
    /** Told when the ad is seen or clicked. */
    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private final Set<String> mImpressionTrackers = new HashSet<>();
    private NativeEventListener mNativeEventListener;

    public void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }
}
