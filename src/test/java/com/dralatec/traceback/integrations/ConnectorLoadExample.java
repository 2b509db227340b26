/*
 * Builds each of three connectors with the Robolectric application and one shared PlainAgent, then
 * runs the same steps on each in the same order. It reads the identity and version getters, calls
 * initialize(), and then calls setupListeners() before register() on each listener that the
 * connector holds. Each connector runs inside its own try block, so one that throws is printed as
 * "stopped" and the next one still loads. The test asserts nothing and only prints, so it passes
 * whatever the connectors do.
 */
package com.dralatec.traceback.integrations;

import android.content.Context;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.PlainAgent;
import com.dralatec.traceback.integrations.amazonads.TracebackAmazonAds;
import com.dralatec.traceback.integrations.inmobi.TracebackInMobi;
import com.dralatec.traceback.integrations.mopub.TracebackMoPub;

import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the agent's part for each connector in turn and prints what it sees.
 * Run it with: mvn -q test -Dtest=ConnectorLoadExample
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorLoadExample {

    @Test
    public void loadConnectors() {
        Context context = RuntimeEnvironment.getApplication();
        IAgent agent = new PlainAgent();
        // Each constructor reference fits the BiFunction because every connector has a (Context,
        // IAgent) constructor.
        load("TracebackMoPub", TracebackMoPub::new, context, agent);
        load("TracebackAmazonAds", TracebackAmazonAds::new, context, agent);
        load("TracebackInMobi", TracebackInMobi::new, context, agent);
    }

    private static void load(String name, BiFunction<Context, IAgent, DralatecConnector> create,
                             Context context, IAgent agent) {
        System.out.println("== " + name);
        try {
            DralatecConnector connector = create.apply(context, agent);
            System.out.println("name: " + connector.getConnectorName());
            System.out.println("display name: " + connector.getConnectorDisplayName());
            System.out.println("connector version: " + connector.getConnectorVersion());
            System.out.println("SDK version: " + connector.getSdkVersion());
            System.out.println("minimum agent version: " + connector.getMinAgentVersion());
            System.out.println("supported SDK range: " + connector.getMinSdkVersion() + " to " + connector.getMaxSdkVersion());
            // Listeners are counted only after initialize(), so any that initialize() adds are
            // included in the count.
            connector.initialize();
            System.out.println("listeners: " + connector.getAdListeners().size());
            for (ConnectorAdListener listener : connector.getAdListeners()) {
                // setupListeners() runs before register() for each listener, which is the same
                // order for every connector.
                listener.setupListeners();
                listener.register();
                System.out.println("listener: " + listener.getClass().getName());
            }
        } catch (Throwable error) {
            // Catching Throwable rather than Exception also reports errors such as
            // NoClassDefFoundError or ExceptionInInitializerError from a connector's static setup.
            // The cause is appended because such wrappers keep the underlying failure there.
            System.out.println("stopped: " + error + (error.getCause() == null ? "" : ", caused by " + error.getCause()));
        }
    }
}
