/*
 * Forwards each broadcast it gets to its adapter as a new CallbackRunnable and ignores the
 * intent's contents; the adapter field is how that runnable reaches the adapter's state.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallbackReceiver extends BroadcastReceiver {
    final MopubAdAdapter adapter;

    CallbackReceiver(MopubAdAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        adapter.onCallbackReceived(new CallbackRunnable(this));
    }
}
