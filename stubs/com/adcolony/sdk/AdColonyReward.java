// Stand-in for the AdColony SDK: AdColonyReward, what a rewarded ad gave.
package com.adcolony.sdk;

public class AdColonyReward {
    private int amount;
    private String name;

    public int getRewardAmount() {
        return amount;
    }

    public String getRewardName() {
        return name;
    }
}
