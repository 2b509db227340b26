// Stand-in for the Traceback agent's DralatecConnector, the base of every connector that the agent
// loads. Only the members that the connectors call, plus getAdListeners(), which the agent reads.
package com.dralatec.traceback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class DralatecConnector {
    private final IAgent agent;
    private final List<ConnectorAdListener> adListeners = new ArrayList<>();
    private String webViewJs;

    protected DralatecConnector(Context context, IAgent agent) {
        this.agent = agent;
    }

    public abstract void initialize();

    public abstract String getConnectorName();

    public abstract String getConnectorDisplayName();

    public abstract String getConnectorVersion();

    public abstract String getSdkVersion();

    public abstract String getMinAgentVersion();

    public abstract String getMinSdkVersion();

    public abstract String getMaxSdkVersion();

    public IAgent getAgent() {
        return agent;
    }

    public List<ConnectorAdListener> getAdListeners() {
        return adListeners;
    }

    protected void addAdListener(ConnectorAdListener listener) {
        adListeners.add(listener);
    }

    /** Keeps the script that the agent injects into the ad web views; the name and version label it. */
    protected void loadWebViewJs(String script, String name, String version) {
        webViewJs = script;
    }

    /** The helper script whose functions callUtilsJsFunction would run; no script engine here. */
    protected void loadUtilsJs(String script, String name, String version) {
    }

    String getWebViewJs() {
        return webViewJs;
    }
}
