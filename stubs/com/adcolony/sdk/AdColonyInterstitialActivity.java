// Stand-in for the AdColony SDK: AdColonyInterstitialActivity, the activity that shows an interstitial.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
    AdColonyInterstitial interstitial;
}
