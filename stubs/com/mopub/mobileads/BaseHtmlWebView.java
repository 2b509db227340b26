// Stand-in for the MoPub SDK: BaseHtmlWebView, the web view of an HTML ad, which knows whether it was clicked.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;

public class BaseHtmlWebView extends WebView {
    private ViewGestureDetector mViewGestureDetector;
    private boolean mClicked;

    public BaseHtmlWebView(Context context) {
        super(context);
    }

    public boolean wasClicked() {
        return mClicked;
    }
}
