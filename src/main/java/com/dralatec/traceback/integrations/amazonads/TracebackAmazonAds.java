package com.dralatec.traceback.integrations.amazonads;

import android.content.Context;

import com.dralatec.traceback.IAgent;

public final class TracebackAmazonAds extends AmazonAdsConnector {
    // Define the version of this connector.
    public static final String CONNECTOR_VERSION = "3.0.1";

    // The minimum agent version that is required for this connector.
    public static final String MIN_AGENT_VERSION = "3.0.0";

    // The version range that this connector supports.
    public static final String SDK_MIN_SUPPORTED_VERSION = "5.8.1.1";
    public static final String SDK_MAX_SUPPORTED_VERSION = "5.9.0";

    public TracebackAmazonAds(Context context, IAgent agent) {
        super(context, agent);
    }
}
