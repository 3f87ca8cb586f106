/*
 * Routes a page's file input to its YouzanBrowser; any other WebView gets false.
 */
package com.youzan.sdk.web.plugin;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's file input to the browser's subscribed chooser event.
 */
public class YouzanChromeClient extends WebChromeClient {

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        String[] types = params.getAcceptTypes();
        return view instanceof YouzanBrowser
                && ((YouzanBrowser) view).chooseFile(callback, types.length > 0 ? types[0] : "");
    }
}
