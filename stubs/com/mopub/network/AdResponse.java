// Stand-in for the MoPub SDK: AdResponse, the server's answer for one ad.
package com.mopub.network;

public class AdResponse {
    /**
     * Nothing here sets these fields; MoPub's AdResponse fills them through its builder.
     */
    private String mAdUnitId;
    private String mNetworkType;
    private String mAdType;
    private String mDspCreativeId;
    private String mStringBody;
    private String mImpressionTrackingUrl;
    private String mClickTrackingUrl;

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getDspCreativeId() {
        return mDspCreativeId;
    }

    public String getStringBody() {
        return mStringBody;
    }

    public String getImpressionTrackingUrl() {
        return mImpressionTrackingUrl;
    }

    public String getClickTrackingUrl() {
        return mClickTrackingUrl;
    }
}
