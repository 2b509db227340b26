/*
 * Native-ad tracker whose constructor schedules a NativeAdMapInstaller on the main thread; its
 * listener setup, registration and teardown hooks do nothing.
 */
package com.dralatec.traceback.integrations.mopub;

final class MopubNativeIntegration extends AbstractNativeAdTracker {
    MopubNativeIntegration(MoPubConnector moPubConnector) {
        super(moPubConnector);
        runOnMainThread(new NativeAdMapInstaller(this));
    }

    @Override
    public final void setupListeners() {
    }

    @Override
    public final void register() {
    }

    @Override
    public final void destroy() {
    }
}
