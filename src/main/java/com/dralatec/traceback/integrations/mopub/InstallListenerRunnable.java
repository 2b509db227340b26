/*
 * Wraps one tracker and one base ad so that, when run, safeRun installs the event-forwarding
 * listener through installEventListener.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.dralatec.traceback.SafeRunnable;

final class InstallListenerRunnable extends SafeRunnable {
    private AbstractNativeAdTracker tracker;
    private BaseNativeAd ad;

    InstallListenerRunnable(AbstractNativeAdTracker tracker, BaseNativeAd ad) {
        this.tracker = tracker;
        this.ad = ad;
    }

    @Override
    public final void safeRun() {
        tracker.installEventListener(ad);
    }
}
