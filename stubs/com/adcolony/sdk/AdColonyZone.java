// Stand-in for the AdColony SDK: AdColonyZone, a zone of ads.
package com.adcolony.sdk;

public class AdColonyZone {
    private boolean rewarded;

    public boolean isRewarded() {
        return rewarded;
    }
}
