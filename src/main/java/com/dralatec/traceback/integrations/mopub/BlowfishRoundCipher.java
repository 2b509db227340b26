/*
 * Applies a chosen number of Feistel rounds to two 32-bit halves, using a caller-supplied key
 * array and S-boxes, and stores the swapped result in ciphered. Decryption lines up only when keys
 * holds exactly rounds + 2 entries, the last two being the final XOR values.
 */
package com.dralatec.traceback.integrations.mopub;

public final class BlowfishRoundCipher {

    public static void cryptRounds(
            int xl, int xr, boolean encrypt,
            int rounds,
            int[] keys,
            int[][] subkeys,
            int[] ciphered) {

        if (!encrypt) {
            reverseKeys(keys);
        }

        for (int i = 0; i < rounds; ++i) {
            int temp = xl ^ keys[i];
            // Because + binds tighter than ^, this is xr ^ (((S0 + S1) ^ S2) + S3); assigning temp
            // to xr then completes the half swap.
            xl = xr ^
                    (subkeys[0][temp >>> 24] + subkeys[1][(temp >>> 16) & 0xff] ^
                            subkeys[2][(temp >>> 8) & 0xff]) +
                    subkeys[3][temp & 0xff];
            xr = temp;
        }

        xl ^= keys[keys.length - 2];
        xr ^= keys[keys.length - 1];

        if (!encrypt) {
            reverseKeys(keys);
        }

        ciphered[0] = xr;
        ciphered[1] = xl;
    }

    private static void reverseKeys(int[] keys) {
        for (int i = 0; i < keys.length / 2; ++i) {
            int tmp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = tmp;
        }
    }
}
