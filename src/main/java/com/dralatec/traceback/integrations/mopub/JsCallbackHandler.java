/*
 * Receives the JSON string result of the JavaScript utility call that handleVastVideo starts and
 * merges it into the adapter's adData. A result containing a particular key is treated as a
 * reported error: that entry is removed and sent, with the rest of the result, through
 * sendErrorForIntegration, and nothing is merged. After a merge, a still-null adUnitId may be
 * filled from adData. Both onResult and onError finish by running the completion callback, so the
 * adapter's caller is released on success and on failure.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

final class JsCallbackHandler implements JsCallback {
    private Runnable completionCallback;
    private MopubAdAdapter parentAdapter;

    JsCallbackHandler(MopubAdAdapter adapter, Runnable completionCallback) {
        parentAdapter = adapter;
        this.completionCallback = completionCallback;
    }

    @Override
    public final void onResult(String json) {
        try {
            // Text that is not valid JSON throws here; the catch block reports the exception and
            // the completion callback still runs.
            JSONObject result = new JSONObject(json);
            if (result.has(decodeString("").intern())) {
                String message = (String) result.remove(decodeString("").intern());
                parentAdapter.getAgent().sendErrorForIntegration(decodeString("").intern(), message, decodeString("").intern(), null, result);

                completionCallback.run();
                return;
            }

            parentAdapter.getAgent().copyJSONEntries(parentAdapter.adData, result);

            // adUnitId is filled only when it is still null, so an id already taken from a tracker
            // URL is never overwritten; optString with a null default leaves it null if no usable
            // value is present.
            if (parentAdapter.adUnitId == null) {
                int step = JsCallbackHandler.switchCounterB + 61;
                JsCallbackHandler.switchCounterA = step % 128;

                if (parentAdapter.adData.has(decodeString("").intern())) {
                    parentAdapter.adUnitId = parentAdapter.adData.optString(decodeString("").intern(), null);
                }
            }

            int step = JsCallbackHandler.switchCounterA + 73;
            JsCallbackHandler.switchCounterB = step % 128;
        } catch (Exception e) {
            parentAdapter.getAgent().sendErrorForIntegration(decodeString("").intern(), decodeString("").intern(), decodeString("").intern(), e);
        }
        completionCallback.run();
    }

    /**
     * Only the low 16 bits of this key affect each char, because of the final cast to char.
     */
    private static long xorKey = -2440062063267065751L;

    private static int switchCounterA = 0;

    private static int switchCounterB = 1;

    // The first char is the seed; the rest is xor-decoded with it and the key
    private static String decodeString(String encoded) {
        int step = JsCallbackHandler.switchCounterB + 35;
        JsCallbackHandler.switchCounterA = step % 128;

        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        char seed = encodedChars[0];
        char[] chars = new char[encodedChars.length - 1];

        step = JsCallbackHandler.switchCounterA + 17;
        JsCallbackHandler.switchCounterB = step % 128;
        for (int i = 1; i < encodedChars.length; i++) {
            chars[i - 1] = (char) (encodedChars[i] ^ i * seed ^ xorKey);
        }
        return new String(chars);
    }

    @Override
    public final void onError(String error) {
        int step = JsCallbackHandler.switchCounterB + 69;
        JsCallbackHandler.switchCounterA = step % 128;

        parentAdapter.getAgent().sendErrorForIntegration(decodeString("").intern(), error, decodeString("").intern(), null);
        completionCallback.run();

        step = JsCallbackHandler.switchCounterB + 125;
        JsCallbackHandler.switchCounterA = step % 128;
    }
}
