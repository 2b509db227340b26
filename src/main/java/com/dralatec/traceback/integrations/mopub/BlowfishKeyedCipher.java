/*
 * Encrypts or decrypts one 64-bit block in Feistel style: sixteen rounds keyed by keys[0..15], a
 * final XOR with keys[16] and keys[17], and S-box lookups from BlowfishTables. The result
 * overwrites the four input chars and is also returned as two ints.
 */
package com.dralatec.traceback.integrations.mopub;

public final class BlowfishKeyedCipher {

    public static int[] processBlock(char[] in, int[] keys, boolean encrypt) {
        int xl = (in[0] << 16) + in[1];
        int xr = (in[2] << 16) + in[3];
        int temp;

        // Decryption runs the subkeys in reverse order.
        if (!encrypt) {
            reverseKeys(keys);
        }

        for (int i = 0; i < 16; ++i) {
            xl ^= keys[i];
            xr ^= roundFunction(xl);
            temp = xl;
            xl = xr;
            xr = temp;
        }

        // Undo last swap.
        xl ^= keys[16];
        xr ^= keys[17];

        int[] plainText = new int[] { xr, xl };
        in[0] = (char) (xr >>> 16);
        in[1] = (char) xr;
        in[2] = (char) (xl >>> 16);
        in[3] = (char) xl;

        // Restore the original subkey order.
        if (!encrypt) {
            reverseKeys(keys);
        }

        return plainText;
    }

    /**
     * Reverses the whole array, so decryption mirrors encryption only when keys holds exactly 18
     * entries; a second call restores the order.
     */
    private static void reverseKeys(int[] keys) {
        for (int i = 0; i < keys.length / 2; ++i) {
            int tmp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = tmp;
        }
    }

    /**
     * Computes ((S0[a] + S1[b]) ^ S2[c]) + S3[d] from the bytes of in, high byte first; >>> 24
     * already yields 0..255, so that byte needs no mask.
     */
    private static int roundFunction(int in) {
        final BlowfishTables constants = BlowfishTables.INSTANCE;
        int g =
                constants.sBoxes[0][(in >>> 24)] +
                constants.sBoxes[1][(in >>> 16) & 0xff] ^
                constants.sBoxes[2][(in >>> 8) & 0xff];
        return g + constants.sBoxes[3][in & 0xff];
    }
}
