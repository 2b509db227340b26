/*
 * Forwards the browser activity's displayed, clicked and closed ad events to the connector as
 * browser events. setupListeners attaches an activity listener keyed by the browser class name
 * plus a decoded suffix, and destroy removes one built the same way. register subscribes to keys
 * made by joining base event constants with decoded strings. decodeString rebuilds those strings
 * from the static table and flags below.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.common.MoPubBrowser;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;

import org.json.JSONObject;

/**
 * A class that handles events in the {@link com.mopub.common.MoPubBrowser}.
 */
final class MoPubBrowserIntegration extends MoPubAdEventBuilder {

    MoPubBrowserIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
        // destroy builds the listener object from the same two parts, so the two must stay in step
        // for removal to match.
        getAgent().setupActivityListener(buildEventObject(MoPubBrowser.class.getName(), decodeString(null, 127, null, "").intern()));
    }

    @Override
    public void register() {

        // Browser displayed
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(null, 127, null, "").intern() + decodeString(null, 127, null, "").intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject extras, Object... arguments) {
                // The handler ignores the arguments and passes the extras through enrichEvent,
                // with its other three inputs null, before sending them.
                sendEvent(EVENT_BROWSER_DISPLAYED, enrichEvent(extras, null, null, null));
            }
        });

        // Browser clicked
        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(null, 127, null, "").intern() + decodeString(null, 127, null, "").intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject extras, Object... arguments) {
                // Uses the same enrichment as the displayed handler but sends the clicked event.
                sendEvent(EVENT_BROWSER_CLICKED, enrichEvent(extras, null, null, null));
            }
        });

        // Browser closed
        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString(null, 127, null, "").intern() + decodeString(null, 127, null, "").intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject extras, Object... arguments) {
                // Uses the same enrichment but sends the closed event.
                sendEvent(EVENT_BROWSER_CLOSED, enrichEvent(extras, null, null, null));
            }
        });
    }

    @Override
    public void destroy() {
        // Mirrors setupListeners so the listener registered there is the one removed.
        getAgent().removeActivityListener(buildEventObject(MoPubBrowser.class.getName(), decodeString(null, 127, null, "").intern()));
    }

    /**
     * This is the lookup table decodeString indexes; each value read from it is reduced by
     * cipherOffset.
     */
    private static char[] cipherTable = {};
    /**
     * Because this is true, decodeString takes its first branch and reads only secretKey.
     */
    private static boolean useForwardOrder = true;
    private static boolean useReverseOrder = true;
    private static int cipherOffset = 101;

    // Reads the source back to front and maps each value through the lookup table.
    private static String decodeString(String encodedString, int byteShift, int[] charIndices, String secretKey) {
        // Any failure inside is passed on unchanged through rethrow.
        try {
            byte[] keyBytes = secretKey != null ? secretKey.getBytes("") : null;
            char[] resultChars, sourceChars = encodedString != null ? encodedString.toCharArray() : null;
            char[] lookupArray = cipherTable;
            int shiftOffset = cipherOffset;
            if (useForwardOrder) {
                int bufferSize = keyBytes.length;
                resultChars = new char[bufferSize];

                int idx = 0;
                while (idx < bufferSize) {
                    int offset = keyBytes[bufferSize - 1 - idx];
                    // For example, with byteShift 127 and a key byte of 5, the table index is 132,
                    // and the output char is that entry minus 101.
                    resultChars[idx] = (char) ((lookupArray[byteShift + offset]) - shiftOffset);
                    idx++;
                }
            } else {
                // The other two branches decode either charIndices or the characters of
                // encodedString, both read back to front.
                if (!useReverseOrder) {

                    int bufferSize = charIndices.length;
                    resultChars = new char[bufferSize];

                    int index = 0;
                    while (index < bufferSize) {
                        int valueIndex = charIndices[bufferSize - 1 - index];
                        resultChars[index] = (char) (((lookupArray[valueIndex - byteShift]) - shiftOffset));
                        index++;
                    }
                } else {
                    int length = sourceChars.length;
                    resultChars = new char[length];

                    for (int i = 0; i < length; i++) {
                        resultChars[i] = (char) (((lookupArray[(sourceChars[length - 1 - i] - byteShift)]) - shiftOffset));
                    }
                }
            }
            return new String(resultChars);
        } catch (Throwable thrown) {
            // rethrow never returns; throwing its declared result lets the compiler accept that
            // the method always exits here.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates without being
        // wrapped.
        throw (T) thrown;
    }
}
