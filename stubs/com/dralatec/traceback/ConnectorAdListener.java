// Stand-in for the Traceback agent's ConnectorAdListener, the base of the connectors' ad listeners:
// the event names and keys that they use, and the calls that they make on the agent.
package com.dralatec.traceback;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ConnectorAdListener {
    public static final String EVENT_INTG_AD_DISPLAYED = "intg_ad_displayed";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "intg_ad_displayed_extra";
    public static final String EVENT_INTG_AD_CLICKED = "intg_ad_clicked";
    public static final String EVENT_INTG_AD_CLOSED = "intg_ad_closed";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "intg_webview_attached";
    public static final String EVENT_CUSTOM = "custom";
    public static final String EVENT_AD_DISPLAYED = "ad_displayed";
    public static final String EVENT_AD_CLICKED = "ad_clicked";
    public static final String EVENT_AD_CLOSED = "ad_closed";
    public static final String EVENT_AD_REWARDED = "ad_rewarded";
    public static final String EVENT_IMP_EXTRA = "imp_extra";
    public static final String EVENT_CLICK_EXTRA = "click_extra";
    public static final String EVENT_BROWSER_DISPLAYED = "browser_displayed";
    public static final String EVENT_BROWSER_CLICKED = "browser_clicked";
    public static final String EVENT_BROWSER_CLOSED = "browser_closed";
    public static final String EVENT_VIDEO_STARTED = "video_started";
    public static final String EVENT_VIDEO_COMPLETED = "video_completed";
    public static final String EVENT_VIDEO_SKIPPED = "video_skipped";
    public static final String EVENT_WEBVIEW_LOADED = "webview_loaded";

    public static final String EVENT_KEY_TIMESTAMP = "ts";
    public static final String EVENT_KEY_AD_HASH = "ad_hash";
    public static final String EVENT_KEY_AD_TYPE = "ad_type";
    public static final String EVENT_KEY_AD_PACKAGE = "ad_package";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    public static final String EVENT_KEY_PLGN = "plgn";
    public static final String EVENT_KEY_IV = "iv";
    public static final String EVENT_KEY_SIV = "siv";
    public static final String EVENT_KEY_CLICK_URL = "click_url";
    public static final String EVENT_KEY_CLICK_SOURCE = "click_source";
    public static final String EVENT_KEY_DESTINATION_URL = "destination_url";
    public static final String EVENT_KEY_FINAL_URL = "final_url";
    public static final String EVENT_KEY_SOURCE_URL = "source_url";
    public static final String EVENT_KEY_ADVERTISER_ID = "advertiser_id";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "advertiser_id_source";
    public static final String EVENT_KEY_EMPTY = "empty";
    public static final String EVENT_KEY_REWARD = "reward";
    public static final String EVENT_KEY_REWARD_TYPE = "reward_type";

    /** Tells whether a found object is the one wanted. */
    public interface Filter<T> {
        boolean isValid(T candidate);
    }

    private final DralatecConnector connector;
    private final Map<String, LocalEvent> localEvents = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ConnectorAdListener(DralatecConnector connector) {
        this.connector = connector;
    }

    /** Asks the agent for the activities and views that this listener watches. */
    public abstract void setupListeners();

    /** Registers for the agent's local events. */
    public abstract void register();

    public abstract void destroy();

    public DralatecConnector getConnector() {
        return connector;
    }

    public IAgent getAgent() {
        return connector.getAgent();
    }

    public void registerForEvent(String name, LocalEvent event) {
        localEvents.put(name, event);
    }

    public void sendEvent(String name) {
        sendEvent(name, new JSONObject());
    }

    public void sendEvent(String name, JSONObject data) {
        LogUtils.LogDebug(connector.getConnectorName(), name + " " + data);
    }

    public String getWebViewJs() {
        return connector.getWebViewJs();
    }

    /** Runs the named function of the connector's helper script; no script engine here: answers with an error. */
    public void callUtilsJsFunction(JsCallback callback, String function, String... args) {
        callback.onError("no script engine for " + function);
    }

    public void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMainThread(runnable);
        }
    }

    public void onCallbackReceived(CallbackSafeRunnable runnable) {
        runnable.run();
    }

    public static Object getParam(int index, Object... params) {
        return params != null && index < params.length ? params[index] : null;
    }
}
