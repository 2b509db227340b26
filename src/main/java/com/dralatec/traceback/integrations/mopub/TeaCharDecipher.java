package com.dralatec.traceback.integrations.mopub;

/**
 * Implements the TEA decipher rounds for char values.
 */
public final class TeaCharDecipher {

    /**
     * Version of the decipher method with char values instead of byte-sized ints.
     *
     * @param v input values to be translated.
     * @param k0 the first key.
     * @param k1 the second key.
     * @param k2 the third key.
     * @param k3 the fourth key.
     */
    public static void decipher(
            final char[] v,
            final char k0,
            final char k1,
            final char k2,
            final char k3) {
        // numberOfRounds
        final int n = 16;

        // sum : unsigned 16 bit, and initialize it to delta * n
        char sum = (char) 0xe370;

        for (int i = 0; i < n; ++i) {
            // v1 : unsigned 16 bit
            v[1] -= ((v[0] << 4) + k2) ^ (v[0] + sum) ^ ((v[0] >>> 5) + k3);

            // v0 : unsigned 16 bit
            v[0] -= ((v[1] << 4) + k0) ^ (v[1] + sum) ^ ((v[1] >>> 5) + k1);

            // sum : subtract delta (0x9e37)
            sum -= 40503;
        }
    }
}
