// Stand-in for the MoPub SDK: AdReport, which holds the response of a shown ad.
package com.mopub.common;

import com.mopub.network.AdResponse;

public class AdReport {
    private AdResponse mAdResponse;
}
