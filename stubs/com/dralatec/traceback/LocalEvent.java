// Stand-in for the Traceback agent's LocalEvent: an event that the agent hands to a listener.
package com.dralatec.traceback;

import org.json.JSONObject;

public interface LocalEvent {
    void onEvent(JSONObject data, Object... params);
}
