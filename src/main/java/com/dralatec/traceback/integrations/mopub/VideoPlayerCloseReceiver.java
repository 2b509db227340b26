/*
 * Broadcast receiver that the rewarded integration registers with LocalBroadcastManager when a
 * rewarded VAST video starts and unregisters in onAdClosed; each broadcast, whatever its intent,
 * is passed to onCallbackReceived as a runnable calling onVideoCompleted.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.CallbackSafeRunnable;

final class VideoPlayerCloseReceiver extends BroadcastReceiver {
    final MopubRewardedIntegration integration;

    VideoPlayerCloseReceiver(MopubRewardedIntegration rewardedMopubIntegration) {
        this.integration = rewardedMopubIntegration;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final VideoPlayerCloseReceiver videoPlayerCloseReceiver = this;
        this.integration.onCallbackReceived(new CallbackSafeRunnable() {
            @Override
            public final void safeRun() {
                videoPlayerCloseReceiver.integration.onVideoCompleted();
            }
        });
    }
}
