// Stand-in for the MoPub SDK: VastVideoConfig, what a VAST video's XML says.
package com.mopub.mobileads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastVideoConfig implements Serializable {
    /**
     * Nothing here sets these fields; MoPub's class fills them from the parsed VAST XML.
     */
    private final List<VastTracker> mImpressionTrackers = new ArrayList<>();
    private boolean mIsRewardedVideo;
    private String mClickThroughUrl;
    private String mDspCreativeId;
    private String mNetworkMediaFileUrl;

    public List<VastTracker> getImpressionTrackers() {
        return mImpressionTrackers;
    }

    public boolean isRewardedVideo() {
        return mIsRewardedVideo;
    }

    public String getClickThroughUrl() {
        return mClickThroughUrl;
    }

    public String getDspCreativeId() {
        return mDspCreativeId;
    }

    public String getNetworkMediaFileUrl() {
        return mNetworkMediaFileUrl;
    }
}
