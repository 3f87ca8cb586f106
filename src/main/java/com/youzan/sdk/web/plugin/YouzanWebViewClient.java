package com.youzan.sdk.web.plugin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links a container's handler takes as a page of their own, and reports a page's load
 * error to its container.
 */
public class YouzanWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return view instanceof YouzanBrowser && ((YouzanBrowser) view).openElsewhere(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view instanceof YouzanBrowser) {
            ((YouzanBrowser) view).loadFailed(description);
        }
    }
}
