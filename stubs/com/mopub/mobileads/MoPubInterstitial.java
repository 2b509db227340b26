// Stand-in for the MoPub SDK: MoPubInterstitial, present when the app has MoPub's interstitials.
package com.mopub.mobileads;

public class MoPubInterstitial {
}
