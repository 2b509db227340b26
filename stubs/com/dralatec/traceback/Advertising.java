// Stand-in for the Traceback agent's Advertising: the ad types and advertiser id types of its events.
package com.dralatec.traceback;

public final class Advertising {
    private Advertising() {
    }

    public enum AdType {
        BANNER(1), INTERSTITIAL(2), REWARDED_VIDEO(3), NATIVE(4);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(1), DOMAIN(2);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
