package com.dralatec.traceback.integrations.mopub;

/**
 * The four S-boxes of the Blowfish block ciphers. Part of the string hiding: left unfilled.
 */
public final class BlowfishTables {

    public static final BlowfishTables INSTANCE = new BlowfishTables();

    public final int[][] sBoxes = new int[4][256];

    private BlowfishTables() {
    }
}
