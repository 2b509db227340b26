/*
 * Task queued for each native ad the wrapped map receives: it takes the ad's base native ad and
 * posts an InstallListenerRunnable for it to the owning tracker's main thread.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.CallbackSafeRunnable;

final class NativeAdCallbackTask extends CallbackSafeRunnable {
    private NativeAd nativeAd;
    private NativeAdMapWrapper adMap;

    NativeAdCallbackTask(NativeAdMapWrapper nativeAdMapWrapper, NativeAd nativeAd) {
        this.adMap = nativeAdMapWrapper;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void safeRun() {
        // A null value put into the map produces no work.
        if (this.nativeAd != null) {
            AbstractNativeAdTracker tracker = this.adMap.installer.integration;
            BaseNativeAd baseNativeAd = this.nativeAd.getBaseNativeAd();
            tracker.postOnMainThread(new InstallListenerRunnable(tracker, baseNativeAd));
        }
    }
}
