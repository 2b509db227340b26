/*
 * Round-trip checks for the Blowfish-style ciphers in the MoPub and InMobi packages and for the
 * round function on its own. Encrypting must change the input, decrypting must restore it, and
 * after each call the key array must be in its original order. The Random is seeded with 7 and
 * JUnit makes a new instance for each test method, so each method gets the same keys and tables
 * whatever order the methods run in.
 */
package com.dralatec.traceback.integrations.mopub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.dralatec.traceback.integrations.inmobi.BlowfishCipher;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class BlockCipherTest {

    /**
     * This adapter lets the two static processBlock methods, which live in different classes, be
     * looped over as method references.
     */
    private interface BlockCipher {
        int[] processBlock(char[] block, int[] keys, boolean encrypt);
    }

    private final Random random = new Random(7);

    @Test
    public void processBlockDecryptsWhatItEncryptedAndGivesTheKeyOrderBack() {
        for (BlockCipher cipher : new BlockCipher[] {BlowfishKeyedCipher::processBlock, BlowfishCipher::processBlock}) {
            char[] plain = {'t', 'r', 'a', 'c'};
            // The 18 keys match Blowfish's P-array: one key for each of the 16 rounds plus two
            // final ones.
            int[] keys = random.ints(18).toArray();
            int[] keyOrder = keys.clone();
            char[] block = plain.clone();

            int[] encrypted = cipher.processBlock(block, keys, true);
            assertFalse(Arrays.equals(plain, block));
            // The result packs the block's four chars into two 32-bit words, high char first. For
            // example, chars 0x1234 and 0x5678 give 0x12345678.
            assertArrayEquals(new int[] {(block[0] << 16) + block[1], (block[2] << 16) + block[3]}, encrypted);
            assertArrayEquals(keyOrder, keys);

            cipher.processBlock(block, keys, false);
            assertArrayEquals(plain, block);
            assertArrayEquals(keyOrder, keys);
        }
    }

    @Test
    public void cryptRoundsDecryptsWhatItEncryptedAndGivesTheKeyOrderBack() {
        int[] keys = random.ints(18).toArray();
        int[] keyOrder = keys.clone();
        int[][] subkeys = new int[4][];
        for (int i = 0; i < subkeys.length; i++) {
            // The four 256-entry S-boxes are random rather than Blowfish's constants, since the
            // round trip must hold for any table.
            subkeys[i] = random.ints(256).toArray();
        }
        int[] encrypted = new int[2];
        int[] decrypted = new int[2];

        BlowfishRoundCipher.cryptRounds(0x12345678, 0x9abcdef0, true, 16, keys, subkeys, encrypted);
        BlowfishRoundCipher.cryptRounds(encrypted[0], encrypted[1], false, 16, keys, subkeys, decrypted);

        assertFalse(Arrays.equals(new int[] {0x12345678, 0x9abcdef0}, encrypted));
        assertArrayEquals(new int[] {0x12345678, 0x9abcdef0}, decrypted);
        assertArrayEquals(keyOrder, keys);
    }
}
