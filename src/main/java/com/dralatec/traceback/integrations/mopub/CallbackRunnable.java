/*
 * Sends a click event when a broadcast callback arrives. It takes the object returned for the
 * adapter's eventData, puts the adapter's clickThroughUrl under the click-url key, and hands the
 * result to sendClickEvent. If the put fails, an error is logged and the click is still sent
 * without the URL. The log text is built at run time by decodeText from pairs of ints.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class CallbackRunnable extends CallbackSafeRunnable {
    private CallbackReceiver owner;

    CallbackRunnable(CallbackReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        int step = CallbackRunnable.switchCounterA + 67;
        CallbackRunnable.switchCounterB = step % 128;
        // Works on the object the agent's copyJSONObject returns rather than on eventData itself.
        JSONObject callbackData = owner.adapter.getAgent().copyJSONObject(owner.adapter.eventData);
        try {
            callbackData.put(owner.adapter.EVENT_KEY_CLICK_URL, owner.adapter.clickThroughUrl);
        } catch (JSONException e) {
            LogUtils.LogError(decodeText(new int[]{}, 36).intern(), decodeText(new int[]{}, 25).intern() + e.getLocalizedMessage());
            owner.adapter.sendClickEvent(callbackData);
            return;
        }

        step = CallbackRunnable.switchCounterB + 49;
        CallbackRunnable.switchCounterA = step % 128;
        owner.adapter.sendClickEvent(callbackData);
    }

    /**
     * Key table passed to BlowfishKeyedCipher for every block.
     */
    private static int[] decodeKeys = {};

    private static int switchCounterA = 0;

    private static int switchCounterB = 1;

    // Decodes four chars per pair of ints with the keyed block cipher
    private static String decodeText(int[] blowfishCipherText, int fixLength) {
        char[] block = new char[4];
        // Each int holds two chars, the high 16 bits first and then the low 16 bits, so n ints
        // give 2n chars; for ints {a, b}, block[0..3] become a>>16, a, b>>16, b.
        char[] decodedChars = new char[blowfishCipherText.length << 1];
        // Each call gives processBlock its own clone, so decodeKeys is unchanged whatever
        // processBlock does to the array.
        int[] keyArray = decodeKeys.clone();

        for (int i = 0; i < blowfishCipherText.length; i += 2) {

            int step = CallbackRunnable.switchCounterB + 59;
            CallbackRunnable.switchCounterA = step % 128;
            block[0] = (char) (blowfishCipherText[i] >> 16);
            block[1] = (char) blowfishCipherText[i];
            block[2] = (char) (blowfishCipherText[i + 1] >> 16);
            block[3] = (char) blowfishCipherText[i + 1];

            BlowfishKeyedCipher.processBlock(block, keyArray, false);

            decodedChars[i << 1] = block[0];
            decodedChars[(i << 1) + 1] = block[1];
            decodedChars[(i << 1) + 2] = block[2];
            decodedChars[(i << 1) + 3] = block[3];
        }
        // Only the first fixLength chars are kept, because the input always decodes in whole
        // four-char blocks; a fixLength above the decoded length throws
        // StringIndexOutOfBoundsException.
        String decodedString = new String(decodedChars, 0, fixLength);

        int step = CallbackRunnable.switchCounterA + 55;
        CallbackRunnable.switchCounterB = step % 128;
        return decodedString;
    }
}
