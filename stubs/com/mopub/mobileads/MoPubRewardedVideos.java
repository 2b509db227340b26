// Stand-in for the MoPub SDK: MoPubRewardedVideos, present when the app has MoPub's rewarded videos.
package com.mopub.mobileads;

public class MoPubRewardedVideos {
}
