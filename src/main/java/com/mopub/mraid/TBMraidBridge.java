package com.mopub.mraid;

/**
 * Reads an MraidBridge's package-private state for the Traceback connector.
 */
public final class TBMraidBridge {

    private TBMraidBridge() {
    }

    /** Whether the bridge saw a click. */
    public static boolean isClicked(MraidBridge bridge) {
        return bridge.isClicked();
    }
}
