/*
 * Runs one 64-bit block through sixteen Blowfish-style Feistel rounds, using caller-supplied
 * subkeys and the shared BlowfishTables S-boxes. The result overwrites the input chars and is also
 * returned. Decryption reverses the caller's subkey array in place for the length of the call.
 */
package com.dralatec.traceback.integrations.inmobi;

import com.dralatec.traceback.integrations.mopub.BlowfishTables;

public final class BlowfishCipher {

    public static int[] processBlock(char[] in, int[] k, boolean encrypt) {
        // Each char holds 16 bits, so in[0..1] form the left 32-bit half and in[2..3] the right; k
        // must hold at least 18 entries.
        int xl = (in[0] << 16) + in[1];
        int xr = (in[2] << 16) + in[3];
        int temp;

        // Decryption runs the subkeys in reverse order.
        if (!encrypt) {
            reverseKeys(k);
        }

        for (int i = 0; i < 16; ++i) {
            xl ^= k[i];
            xr ^= roundFunction(xl);
            temp = xl;
            xl = xr;
            xr = temp;
        }

        // Undo last swap.
        xl ^= k[16];
        xr ^= k[17];

        // Emitting xr before xl cancels the swap made at the end of round sixteen.
        int[] plainText = new int[] { xr, xl };
        in[0] = (char) (xr >>> 16);
        in[1] = (char) xr;
        in[2] = (char) (xl >>> 16);
        in[3] = (char) xl;

        // Restore the original subkey order.
        if (!encrypt) {
            reverseKeys(k);
        }

        return plainText;
    }

    private static void reverseKeys(int[] keys) {
        for (int i = 0; i < keys.length / 2; ++i) {
            int tmp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = tmp;
        }
    }

    private static int roundFunction(int in) {
        final BlowfishTables constants = BlowfishTables.INSTANCE;
        int g =
                constants.sBoxes[0][(in >>> 24)] +
                constants.sBoxes[1][(in >>> 16) & 0xff] ^
                constants.sBoxes[2][(in >>> 8) & 0xff];
        return g + constants.sBoxes[3][in & 0xff];
    }

}
