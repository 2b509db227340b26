// Stand-in for the MoPub SDK: ImpressionInterface, for ads that must be seen for a time before they count.
package com.mopub.nativeads;

public interface ImpressionInterface {
    int getImpressionMinTimeViewed();
}
