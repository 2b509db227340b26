// Stand-in for the MoPub SDK: BaseInterstitialActivity, the superclass of MoPubActivity that holds the ad's report.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.AdReport;

abstract class BaseInterstitialActivity extends Activity {
    protected AdReport mAdReport;
}
