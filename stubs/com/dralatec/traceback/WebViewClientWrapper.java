// Stand-in for the Traceback agent's WebViewClientWrapper: the client that the agent puts around an
// ad web view's own client.
package com.dralatec.traceback;

import android.webkit.WebViewClient;

public class WebViewClientWrapper extends WebViewClient {
    private final WebViewClient wrapped;

    public WebViewClientWrapper(WebViewClient wrapped) {
        this.wrapped = wrapped;
    }

    public WebViewClient getWrappedWebViewClient() {
        return wrapped;
    }
}
