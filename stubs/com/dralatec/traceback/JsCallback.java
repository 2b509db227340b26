// Stand-in for the Traceback agent's JsCallback: the answer of a helper script function.
package com.dralatec.traceback;

public interface JsCallback {
    void onResult(String result);

    void onError(String error);
}
