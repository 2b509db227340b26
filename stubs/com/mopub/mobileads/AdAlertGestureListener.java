// Stand-in for the MoPub SDK: AdAlertGestureListener, which holds the report of the ad that it watches.
package com.mopub.mobileads;

import com.mopub.common.AdReport;

public class AdAlertGestureListener {
    private AdReport mAdReport;
}
