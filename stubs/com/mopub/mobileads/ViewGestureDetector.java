// Stand-in for the MoPub SDK: ViewGestureDetector, which watches an ad view's touches.
package com.mopub.mobileads;

public class ViewGestureDetector {
    private AdAlertGestureListener mAdAlertGestureListener;
}
