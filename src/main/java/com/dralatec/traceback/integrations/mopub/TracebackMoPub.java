package com.dralatec.traceback.integrations.mopub;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback connector for the MoPub SDK. Its version constants are MoPubConnector's.
 */
public final class TracebackMoPub extends MoPubConnector {

    public TracebackMoPub(Context context, IAgent agent) {
        super(context, agent);
    }
}
