/*
 * Checks that TracebackInMobi reports "InMobi" as both its name and its display name, its own
 * class's version constants, and InMobiSdk's live version, and that it has no ad listeners after
 * initialize(). Each expected value comes from the same constant or SDK call that the getter uses.
 * Editing a constant therefore leaves the test passing, and only rerouting a getter fails it.
 * Robolectric supplies the application context.
 */
package com.dralatec.traceback.integrations.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralatec.traceback.PlainAgent;
import com.inmobi.sdk.InMobiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TracebackInMobiTest {

    @Test
    public void agentReadsTheConnectorsNameAndVersionsAndItAddsNoListener() {
        TracebackInMobi connector = new TracebackInMobi(RuntimeEnvironment.getApplication(), new PlainAgent());

        assertEquals("InMobi", connector.getConnectorName());
        assertEquals("InMobi", connector.getConnectorDisplayName());
        assertEquals(TracebackInMobi.CONNECTOR_VERSION, connector.getConnectorVersion());
        assertEquals(InMobiSdk.getVersion(), connector.getSdkVersion());
        assertEquals(TracebackInMobi.MIN_AGENT_VERSION, connector.getMinAgentVersion());
        assertEquals(TracebackInMobi.SDK_MIN_SUPPORTED_VERSION, connector.getMinSdkVersion());
        assertEquals(TracebackInMobi.SDK_MAX_SUPPORTED_VERSION, connector.getMaxSdkVersion());

        connector.initialize();
        assertTrue(connector.getAdListeners().isEmpty());
    }
}
