// Stand-in for the AdColony SDK: AdColonyRewardListener, told when a reward is given.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
