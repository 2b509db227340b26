// Stand-in for the Traceback agent's IAgent, the agent's services as the connectors call them.
// PlainAgent is the one implementation here.
package com.dralatec.traceback;

import android.view.View;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public interface IAgent {
    void setupActivityListener(JSONObject params);

    void removeActivityListener(JSONObject params);

    void setupViewListeners(JSONObject params);

    void setupViewListeners(JSONObject params, ViewFilter filter);

    void removeViewListeners(JSONObject params);

    void setupFrameListener(FrameListener listener);

    void removeFrameListener(FrameListener listener);

    JSONObject copyJSONObject(JSONObject source);

    JSONObject copyJSONObject(JSONObject source, boolean skipEmpty);

    void copyJSONEntries(JSONObject target, JSONObject source);

    void copyJSONEntries(JSONObject target, JSONObject source, boolean overwrite);

    String extractPackageNameFromString(String url);

    String getQueryParameter(String url, String name);

    void sendErrorForIntegration(String tag, String message, String integration, Throwable error);

    void sendErrorForIntegration(String tag, String message, String integration, Throwable error, JSONObject extras);

    boolean isProde();

    long currentTimeInMilis();

    View.OnClickListener getOnClickListener(View view);

    Field[] getFields(Object target);

    Field getFirstFieldOfType(Object target, Class<?> type);

    Field getFirstFieldOfType(Class<?> owner, Class<?> type, boolean exactType);

    Field getFirstFieldOfType(Class<?> owner, Class<?> type, int index);

    Field getFirstFieldOfType(Class<?> owner, Class<?> type, int modifiers, int index);

    Field getFirstFieldWithPrefix(Class<?> owner, String typeNamePrefix);

    ObjectField getObjectField(Object target, CallbackSafeRunnable onChange,
                               ConnectorAdListener.Filter<WebViewClient> filter, List<String> path, int depth);
}
