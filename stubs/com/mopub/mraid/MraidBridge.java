// Stand-in for the MoPub SDK: MraidBridge, between an MRAID ad's web view and the SDK; it knows whether the ad was clicked.
package com.mopub.mraid;

import android.content.Context;
import android.webkit.WebView;

import com.mopub.common.AdReport;

public class MraidBridge {
    private AdReport mAdReport;
    private boolean mIsClicked;

    boolean isClicked() {
        return mIsClicked;
    }

    /** The web view of an MRAID ad; it holds its bridge. */
    public static class MraidWebView extends WebView {
        private MraidBridge mMraidBridge;

        public MraidWebView(Context context) {
            super(context);
        }
    }
}
