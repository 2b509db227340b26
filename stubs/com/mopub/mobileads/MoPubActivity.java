// Stand-in for the MoPub SDK: MoPubActivity, the activity of an HTML interstitial.
package com.mopub.mobileads;

public class MoPubActivity extends BaseInterstitialActivity {
}
