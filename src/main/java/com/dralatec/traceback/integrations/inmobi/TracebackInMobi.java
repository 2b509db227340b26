/*
 * Declares the InMobi connector: it carries its SDK and agent version bounds as public string
 * constants and passes the context and agent straight to AbstractIntegration.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback connector for the InMobi SDK.
 */
@SuppressWarnings("unused")
public final class TracebackInMobi extends AbstractIntegration {

    public static final String CONNECTOR_VERSION = "2.0.2";
    public static final String SDK_MIN_SUPPORTED_VERSION = "7.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "7.1.1";
    public static final String MIN_AGENT_VERSION = "3.0.0";

    public TracebackInMobi(Context context, IAgent agent) {
        super(context, agent);
    }

}
