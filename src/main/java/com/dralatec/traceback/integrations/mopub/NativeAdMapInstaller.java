/*
 * Main-thread task that finds, by reflection, a static WeakHashMap field on the native ad view
 * helper class and replaces its value with a NativeAdMapWrapper that holds the old entries, so
 * later puts reach the integration. On any failure it reports an error for the integration through
 * the agent, passing three strings built by decode and the caught throwable, and leaves the field
 * as it was.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.TBNativeAdViewHelper;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class NativeAdMapInstaller extends SafeRunnable {
    // Branch state for the parity checks below; some parities throw on purpose.
    private static int counter = 0;
    private static int toggle = 1;
    private static int cipherKey = 161;
    final MopubNativeIntegration integration;

    NativeAdMapInstaller(MopubNativeIntegration mopubNativeIntegration) {
        this.integration = mopubNativeIntegration;
    }

    @Override
    public final void safeRun() {
        try {
            // The agent is asked for the first WeakHashMap-typed field of that class; null is
            // passed to get and set because the field is read and written as a static field.
            Field adMapField = this.integration.getAgent().getFirstFieldOfType(TBNativeAdViewHelper.getNativeAdViewHelperClass(), WeakHashMap.class, 8, 0);
            adMapField.setAccessible(true);
            // The current map is read before the wrapper is stored, so entries already present are
            // carried into the wrapper.
            adMapField.set(null, new NativeAdMapWrapper(this, (WeakHashMap) adMapField.get(null)));
        } catch (Throwable e) {
            this.integration.getAgent().sendErrorForIntegration(decode(4, 256, true, "", 36).intern(), decode(19, 257, false, "", 27).intern(), decode(3, 257, false, "", 5).intern(), e);
            return;
        }
        toggle = (counter + 31) % 128;
        if (toggle % 2 == 0) {
            Object[] obj = null;
            int length = obj.length;
        }
    }

    /**
     * Builds length chars from encoded by adding base to each and subtracting cipherKey, then
     * rotates the array left by rotation places and, when reverse is set, flips its order.
     */
    private static String decode(int rotation, int base, boolean reverse, String encoded, int length) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            toggle = (counter + 9) % 128;
            if (toggle % 2 != 0) {
                chars[i] = (char) (source[i] + base);
                chars[i] -= cipherKey;
                i++;
            } else {
                chars[i] = (char) (base - source[i]);
                chars[i] %= cipherKey;
                i += 67;
            }
        }
        // Left rotation: for length 5 and rotation 2, abcde becomes cdeab.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            int j = 0;
            while (j < length) {
                toggle = (counter + 103) % 128;
                if (toggle % 2 == 0) {
                    result[j] = chars[(length << j) % 1];
                    j += 50;
                } else {
                    result[j] = chars[(length - j) - 1];
                    j++;
                }
            }
        } else {
            result = chars;
        }
        String decoded = new String(result);
        counter = (toggle + 27) % 128;
        return decoded;
    }
}
