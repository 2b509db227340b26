/*
 * Supplies the identity the agent reads for the InMobi connector. The name and display name are
 * the fixed string "InMobi", the connector version and the supported SDK range come from
 * TracebackInMobi's constants, and the SDK version is asked of InMobiSdk on each call.
 * initialize() has an empty body.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.content.Context;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.inmobi.sdk.InMobiSdk;

/**
 * The InMobi connector as the agent reads it. It has no ad listener yet, so initialize() adds none.
 */
abstract class AbstractIntegration extends DralatecConnector {

    /**
     * The constructor is package-private, so only classes in this package can call it.
     */
    AbstractIntegration(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
    }

    @Override
    public String getConnectorName() {
        return "InMobi";
    }

    @Override
    public String getConnectorDisplayName() {
        // This is the same string as the connector name; the test expects both to be "InMobi".
        return "InMobi";
    }

    @Override
    public String getConnectorVersion() {
        return TracebackInMobi.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // This is read from the linked SDK at call time, not from a constant, so it follows
        // whichever InMobi build is on the classpath.
        return InMobiSdk.getVersion();
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackInMobi.MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackInMobi.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackInMobi.SDK_MAX_SUPPORTED_VERSION;
    }
}
