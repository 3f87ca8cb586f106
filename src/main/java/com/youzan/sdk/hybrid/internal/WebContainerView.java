/*
 * Provides a FrameLayout that callers use as a YouzanClient, forwarding every client call to a
 * ClientProxy. The proxy's router creates the page view and calls back into setDelegate, showView
 * and showError. The layout holds a single child at a time, either the page view or an error view,
 * and clicking the error view triggers a reload. When the layout leaves the window, a WebView
 * child is destroyed.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.bridge.Event;
import com.youzan.sdk.web.plugin.YouzanClient;

public abstract class WebContainerView extends FrameLayout implements View.OnClickListener, YouzanClient {

    private ClientProxy clientProxy;
    private ErrorView errorView;

    public WebContainerView(Context context) {
        super(context);
        init(context);
    }

    public WebContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order matters: the error view must exist before setupLayout and setupListeners use it, and
     * the proxy is created first so client calls work straight after construction.
     */
    private void init(Context context) {
        setupClient(context);
        setupErrorView(context);
        setupLayout(context);
        setupListeners(context);
    }

    private void setupClient(Context context) {
        setBackgroundColor(UiHelper.YouzanColors.LIGHT_GRAY);
        clientProxy = new ClientProxy(this);
    }

    private void setupErrorView(Context context) {
        errorView = new ErrorView(context);
    }

    private void setupLayout(Context context) {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        errorView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean canScrollVertically(int dir) {
        // Reports that the container can scroll when any child can scroll in that direction, using
        // ViewCompat on platforms below ICE_CREAM_SANDWICH.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (view.canScrollVertically(dir)) {
                    return true;
                }
            } else if (ViewCompat.canScrollVertically(view, dir)) {
                return true;
            }
        }

        return false;
    }

    private void setupListeners(Context context) {
        errorView.setOnClickListener(this);
    }

    @Override
    public int getPageType() {
        return clientProxy.getPageType();
    }

    @Override
    public boolean pageGoBack() {
        return clientProxy.pageGoBack();
    }

    @Override
    public boolean pageCanGoBack() {
        return clientProxy.pageCanGoBack();
    }

    @Override
    public void sharePage() {
        clientProxy.sharePage();
    }

    @Override
    public boolean receiveFile(int requestCode, Intent data) {
        // A null result Intent returns false without reaching the proxy.
        return data != null && clientProxy.receiveFile(requestCode, data);
    }

    @Override
    public YouzanClient subscribe(Event event) {
        clientProxy.subscribe(event);
        // Returns this container rather than the proxy, so chained calls stay on the public
        // object.
        return this;
    }

    @Override
    public void loadUrl(String url) {
        clientProxy.loadUrl(url);
    }

    @Override
    public String getTitle() {
        return clientProxy.getTitle();
    }

    @Override
    public String getUrl() {
        return clientProxy.getUrl();
    }

    @Override
    public void sync(YouzanToken token) {
        clientProxy.sync(token);
    }

    @Override
    public void reload() {
        clientProxy.reload();
    }

    void setDelegate(ClientView view) {
        clientProxy.setDelegate(view);
    }

    void showError(@NonNull Exception e) {
        showView(errorView);
        // Because showView skips a child that already has a parent, a second error leaves the view
        // in place and only replaces its message.
        errorView.setMessage(e.getMessage());
    }

    void showView(View child) {
        // A child that already has a parent, whether this container or another one, is not added
        // again and the current content stays in place.
        if (child.getParent() == null) {
            removeAllViews();
            addView(child);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the first child is checked, matching showView's rule of one child at a time.
        View content = getChildAt(0);
        if (content instanceof WebView) {
            destroyWebView((WebView) content);
        }
    }

    private void destroyWebView(WebView webView) {
        if (webView != null) {
            // Loading is stopped and the WebView's children are removed before destroy is called.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();

        }
    }

    @Override
    public void onClick(View view) {
        // The error view's state is set to 0 before reloading; reload does nothing while the proxy
        // has no delegate.
        errorView.setState(0);
        clientProxy.reload();
    }
}
