/*
 * Chooses which UrlHandler builds the view for a URL and installs that view in the
 * WebContainerView. Handlers are tried in the order they were added, with DefaultUrlHandler as the
 * fallback. After creation the view becomes the host's delegate and, if it is an Android View, is
 * shown full size. The host also receives errors from loading views, because this router is passed
 * to them as their callback.
 */
package com.youzan.sdk.hybrid.internal;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

class ViewRouter implements BridgeContracts.ViewCallback {

    private final ArrayList<UrlHandler> handlers = new ArrayList<>(4);
    @NonNull
    private final WebContainerView host;

    ViewRouter(@NonNull WebContainerView host) {
        this.host = host;
    }

    public void addHandler(@NonNull UrlHandler handler) {
        handlers.add(handler);
    }

    @Override
    public boolean openUrl(@NonNull ViewGroup container, String url) {
        return openUrl(container, url, false);
    }

    @Override
    public boolean openUrl(ViewGroup container, String url, boolean forceOriginal) {
        UrlHandler handler;
        // An empty URL never reaches the handler search and always goes to the default handler.
        if (forceOriginal || TextUtils.isEmpty(url)) {
            handler = new DefaultUrlHandler();
        } else {
            handler = findHandler(url, forceOriginal);
        }

        ClientView view = handler.createAndLoad(this, host, url);
        // Setting the delegate before showing the view lets ClientProxy replay pending events and
        // the token as soon as the view exists.
        setDelegate(view);
        if (view instanceof View) {
            attachView((View) view);
        }
        // True only when a registered handler, rather than the default one, took the URL.
        return !(handler instanceof DefaultUrlHandler);
    }

    @NonNull
    private UrlHandler findHandler(String uri, boolean forceDefault) {
        UrlHandler handler = null;
        for (UrlHandler urlHandler : handlers) {
            if (urlHandler.matches(uri)) {
                handler = urlHandler;
                break;
            }
        }

        if (handler == null) {
            handler = new DefaultUrlHandler();
        }
        return handler;
    }

    @Override
    public boolean canHandle(String uri) {
        // Runs the same search as openUrl without creating a view, so it agrees with openUrl's
        // return value for non-empty URLs.
        UrlHandler handler = findHandler(uri, false);
        return !(handler instanceof DefaultUrlHandler);

    }

    @Override
    public void onError(Exception e) {
        host.showError(e);
    }

    @Override
    public void setDelegate(ClientView view) {
        host.setDelegate(view);
    }

    @Override
    public void attachView(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        host.showView(view);
    }

}
