// Stand-in for the MoPub SDK: VastTracker, one tracking URL of a VAST video.
package com.mopub.mobileads;

import java.io.Serializable;

public class VastTracker implements Serializable {
    private String mTrackingUrl;
}
