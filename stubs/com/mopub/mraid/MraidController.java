// Stand-in for the MoPub SDK: MraidController, which holds the report of an MRAID ad.
package com.mopub.mraid;

import com.mopub.common.AdReport;

public class MraidController {
    private AdReport mAdReport;
}
