// Stand-in for the MoPub SDK: RewardedMraidActivity, the activity of a rewarded MRAID ad.
package com.mopub.mobileads;

public class RewardedMraidActivity extends MraidActivity {
}
