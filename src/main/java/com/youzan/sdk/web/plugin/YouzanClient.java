/*
 * The calls the app makes on a shop view: navigation, sharing, bridge events, file results and
 * session sync; several of them match WebView methods that YouzanBrowser inherits.
 */
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.content.Intent;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.bridge.Event;

/**
 * What the app asks of a shop view.
 */
public interface YouzanClient {
    int getPageType();

    boolean pageGoBack();

    boolean pageCanGoBack();

    void sharePage();

    boolean receiveFile(int requestCode, Intent data);

    YouzanClient subscribe(Event event);

    void loadUrl(String url);

    String getTitle();

    String getUrl();

    void sync(YouzanToken token);

    void reload();

    Context getContext();
}
