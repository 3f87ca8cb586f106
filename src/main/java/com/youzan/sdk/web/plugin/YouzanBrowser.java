/*
 * A WebView for the shop's pages, linked to the app through its subscribed events and the
 * container's callback. Its chrome and WebView clients call back into chooseFile, openElsewhere
 * and loadFailed. After a load error, failed stays set until reload hands the page back to the
 * container. A file pick spans two calls: chooseFile keeps the WebView's callback and receiveFile
 * answers it.
 */
package com.youzan.sdk.web.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.hybrid.internal.BridgeContracts;
import com.youzan.sdk.hybrid.internal.ClientView;
import com.youzan.sdk.hybrid.internal.ViewEventDispatcher;
import com.youzan.sdk.web.bridge.Event;

/**
 * The shop's WebView. Its page reaches the subscribed events through the JS interface
 * "YouzanJSBridge": YouzanJSBridge.postMessage(name, payload).
 */
@SuppressLint("SetJavaScriptEnabled")
public class YouzanBrowser extends WebView implements ClientView {
    private static final String JS_BRIDGE = "YouzanJSBridge";

    private final ViewEventDispatcher dispatcher = new ViewEventDispatcher(this);
    /**
     * Stays 0 when the view is inflated from XML, which is the same type as the fallback handler's
     * plain browser.
     */
    private int pageType;
    private BridgeContracts.ViewCallback callback;
    /**
     * The WebView's pending file request, kept from chooseFile until receiveFile; null when none
     * is open.
     */
    private ValueCallback<Uri[]> pendingFile;
    private boolean failed;

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(dispatcher, JS_BRIDGE);
        setWebChromeClient(new YouzanChromeClient());
        setWebViewClient(new YouzanWebViewClient());
    }

    /**
     * A page the container's router opens; the type tells which URL handler made it.
     */
    public YouzanBrowser(Context context, int pageType) {
        this(context, null);
        this.pageType = pageType;
    }

    @Override
    public void setCallback(BridgeContracts.ViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getPageType() {
        return pageType;
    }

    @Override
    public boolean pageGoBack() {
        if (!canGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    @Override
    public boolean pageCanGoBack() {
        return canGoBack();
    }

    /**
     * Shares this page, its title and URL, through the subscribed share event.
     */
    @Override
    public void sharePage() {
        JsonObject page = new JsonObject();
        page.addProperty("title", getTitle());
        // The page title doubles as the description.
        page.addProperty("desc", getTitle());
        page.addProperty("link", getUrl());
        dispatcher.dispatch(AbsShareEvent.NAME, page.toString());
    }

    @Override
    public boolean receiveFile(int requestCode, Intent data) {
        // Returning false leaves the result for other handlers, either because the request code
        // differs or because no file request is waiting.
        if (requestCode != AbsChooserEvent.REQUEST_CODE || pendingFile == null) {
            return false;
        }
        // A cancelled pick arrives with null data; null is still passed to the WebView callback so
        // that the page's request ends.
        Uri uri = data == null ? null : data.getData();
        pendingFile.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a later result with the same code is not delivered twice.
        pendingFile = null;
        return true;
    }

    @Override
    public YouzanClient subscribe(Event event) {
        dispatcher.subscribe(event);
        return this;
    }

    /**
     * The new session shows once the page loads again.
     */
    @Override
    public void sync(YouzanToken token) {
        Utils.sync(getContext(), token);
        reload();
    }

    /**
     * After a load error the container shows its error view instead of this page: a retry brings
     * the page back.
     */
    @Override
    public void reload() {
        // failed is only set while a callback exists, so callback is not null here.
        if (failed) {
            failed = false;
            callback.attachView(this);
        }
        super.reload();
    }

    boolean chooseFile(ValueCallback<Uri[]> callback, String type) {
        // The callback is kept only when the chooser event took the request; false makes the
        // chrome client report that no chooser was shown.
        if (!dispatcher.dispatch(AbsChooserEvent.NAME, type)) {
            return false;
        }
        pendingFile = callback;
        return true;
    }

    boolean openElsewhere(String url) {
        // False lets the WebView load the URL itself; true only when the router can handle it and
        // has opened it in this page's parent.
        return callback != null && callback.canHandle(url)
                && callback.openUrl((ViewGroup) getParent(), url);
    }

    void loadFailed(String description) {
        if (callback != null) {
            failed = true;
            callback.onError(new Exception(description));
        }
    }
}
