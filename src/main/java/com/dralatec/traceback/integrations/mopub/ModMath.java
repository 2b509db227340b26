/*
 * Index helpers for a row-major grid: divide and remainder split an index, multiplyAdd rejoins it,
 * and previousIndex wraps backwards.
 */
package com.dralatec.traceback.integrations.mopub;

public final class ModMath {
    public static int divide(int x, int y) {
        return x / y;
    }

    public static int remainder(int x, int y) {
        return x % y;
    }

    public static int multiplyAdd(int x, int y, int z) {
        return x * z + y;
    }

    /**
     * With idx 0 and max 6 this gives 5, wrapping to the last slot.
     */
    public static int previousIndex(int idx, int max) {
        return (idx + max - 1) % max;
    }
}
