// Stand-in for the Traceback agent: a plain IAgent for the example and the tests. It keeps no
// listeners of its own (the host program would watch activities, views and frames), logs the
// errors that the connectors report, and does the JSON, URL and reflection work for real.
package com.dralatec.traceback;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainAgent implements IAgent {
    private static final String TAG = "PlainAgent";

    @Override
    public void setupActivityListener(JSONObject params) {
    }

    @Override
    public void removeActivityListener(JSONObject params) {
    }

    @Override
    public void setupViewListeners(JSONObject params) {
    }

    @Override
    public void setupViewListeners(JSONObject params, ViewFilter filter) {
    }

    @Override
    public void removeViewListeners(JSONObject params) {
    }

    @Override
    public void setupFrameListener(FrameListener listener) {
    }

    @Override
    public void removeFrameListener(FrameListener listener) {
    }

    @Override
    public JSONObject copyJSONObject(JSONObject source) {
        return copyJSONObject(source, false);
    }

    @Override
    public JSONObject copyJSONObject(JSONObject source, boolean skipEmpty) {
        JSONObject copy = new JSONObject();
        if (source != null) {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = source.opt(key);
                if (!skipEmpty || !(value == JSONObject.NULL || "".equals(value))) {
                    put(copy, key, value);
                }
            }
        }
        return copy;
    }

    @Override
    public void copyJSONEntries(JSONObject target, JSONObject source) {
        copyJSONEntries(target, source, true);
    }

    @Override
    public void copyJSONEntries(JSONObject target, JSONObject source, boolean overwrite) {
        if (source == null) {
            return;
        }
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (overwrite || !target.has(key)) {
                put(target, key, source.opt(key));
            }
        }
    }

    @Override
    public String extractPackageNameFromString(String url) {
        return getQueryParameter(url, "id");
    }

    @Override
    public String getQueryParameter(String url, String name) {
        return url == null ? null : Uri.parse(url).getQueryParameter(name);
    }

    @Override
    public void sendErrorForIntegration(String tag, String message, String integration, Throwable error) {
        sendErrorForIntegration(tag, message, integration, error, null);
    }

    @Override
    public void sendErrorForIntegration(String tag, String message, String integration, Throwable error, JSONObject extras) {
        Log.e(TAG, integration + ": " + tag + ": " + message + (extras == null ? "" : " " + extras), error);
    }

    @Override
    public boolean isProde() {
        return true;
    }

    @Override
    public long currentTimeInMilis() {
        return System.currentTimeMillis();
    }

    @Override
    public View.OnClickListener getOnClickListener(View view) {
        try {
            Object info = field(View.class, "mListenerInfo").get(view);
            return info == null ? null : (View.OnClickListener) field(info.getClass(), "mOnClickListener").get(info);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public Field[] getFields(Object target) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    @Override
    public Field getFirstFieldOfType(Object target, Class<?> type) {
        return findField(target instanceof Class ? (Class<?>) target : target.getClass(), type, false, 0, 0);
    }

    @Override
    public Field getFirstFieldOfType(Class<?> owner, Class<?> type, boolean exactType) {
        return findField(owner, type, exactType, 0, 0);
    }

    @Override
    public Field getFirstFieldOfType(Class<?> owner, Class<?> type, int index) {
        return findField(owner, type, false, 0, index);
    }

    @Override
    public Field getFirstFieldOfType(Class<?> owner, Class<?> type, int modifiers, int index) {
        return findField(owner, type, false, modifiers, index);
    }

    @Override
    public Field getFirstFieldWithPrefix(Class<?> owner, String typeNamePrefix) {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().getName().startsWith(typeNamePrefix)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    @Override
    public ObjectField getObjectField(Object target, CallbackSafeRunnable onChange,
                                      ConnectorAdListener.Filter<WebViewClient> filter, List<String> path, int depth) {
        Object value = target;
        try {
            for (String name : path) {
                Field field = getFirstFieldWithName(value.getClass(), name);
                if (field == null) {
                    return null;
                }
                value = field.get(value);
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return new ObjectField(value);
    }

    /** The index-th field, in the class and then its superclasses, of the type and with all the modifiers asked. */
    private static Field findField(Class<?> owner, Class<?> type, boolean exactType, int modifiers, int index) {
        int seen = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                boolean typeMatches = exactType ? field.getType() == type : type.isAssignableFrom(field.getType());
                if (typeMatches && (field.getModifiers() & modifiers) == modifiers && seen++ == index) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static Field getFirstFieldWithName(Class<?> owner, String name) {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                return field(c, name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
