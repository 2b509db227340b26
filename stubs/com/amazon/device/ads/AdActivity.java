// Stand-in for Amazon Mobile Ads: AdActivity, the activity of an interstitial and of the ad browser.
package com.amazon.device.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
