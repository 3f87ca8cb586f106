/*
 * Acts as the YouzanClient behind WebContainerView, forwarding each call to whichever ClientView
 * currently shows the page. The view is created by the ViewRouter that this proxy builds and is
 * installed through setDelegate. Before any delegate exists, subscriptions and the login token are
 * held back and replayed by notifyChanged once a delegate arrives. Queries made while there is no
 * delegate return neutral values: 0, false, an empty string, or the host's context.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.bridge.Event;
import com.youzan.sdk.web.plugin.YouzanClient;

final class ClientProxy implements YouzanClient {

    private final WebContainerView host;
    /**
     * Events that arrived before a delegate existed, keyed by the hash of their subscribe name; a
     * later event whose name hashes the same replaces the earlier one.
     */
    private final SparseArray<Event> pendingEvents = new SparseArray<>(5);
    private ViewRouter router;
    private YouzanClient delegate;
    private YouzanToken pendingToken;

    ClientProxy(WebContainerView host) {
        this.host = host;
        // Handlers are tried in the order they are added, so PageUrlHandler is checked before
        // ShareUrlHandler for every URL.
        router = new ViewRouter(host);
        registerHandlers();
    }

    private void registerHandlers() {
        router.addHandler(new PageUrlHandler());
        router.addHandler(new ShareUrlHandler());
    }

    @Override
    public int getPageType() {
        return delegate != null ? delegate.getPageType() : 0;
    }

    @Override
    public boolean pageGoBack() {
        return delegate != null && delegate.pageGoBack();
    }

    @Override
    public boolean pageCanGoBack() {
        return delegate != null && delegate.pageCanGoBack();
    }

    @Override
    public void sharePage() {
        if (delegate != null) {
            delegate.sharePage();
        }
    }

    @Override
    public boolean receiveFile(int requestCode, Intent data) {
        return delegate != null && delegate.receiveFile(requestCode, data);
    }

    @Override
    public YouzanClient subscribe(Event event) {
        if (delegate != null) {
            delegate.subscribe(event);
        } else if (event != null && !TextUtils.isEmpty(event.subscribe())) {
            pendingEvents.append(event.subscribe().hashCode(), event);
        }

        return this;
    }

    @Override
    public void loadUrl(String url) {
        router.openUrl(host, url);
    }

    @Override
    public String getTitle() {
        return delegate != null ? delegate.getTitle() : "";
    }

    @Override
    public String getUrl() {
        return delegate != null ? delegate.getUrl() : "";
    }

    @Override
    public void sync(YouzanToken token) {
        // The token is always passed to Utils.sync first, whether or not a delegate exists yet.
        Utils.sync(getContext(), token);

        if (delegate != null) {
            delegate.sync(token);
            pendingToken = null;
        } else {
            // Kept so that notifyChanged can forward the token to the next delegate; only the
            // latest token is held.
            pendingToken = token;
        }
    }

    @Override
    public void reload() {
        if (delegate != null) {
            delegate.reload();
        }
    }

    @Override
    public Context getContext() {
        // Falls back to the host view's context, so callers such as sync still get a usable
        // Context before any page is loaded.
        return delegate != null ? delegate.getContext() : host.getContext();
    }

    /**
     * Reached through WebContainerView.setDelegate each time the router opens a URL and installs a
     * new view.
     */
    void setDelegate(ClientView view) {
        delegate = view;
        notifyChanged();
    }

    private void notifyChanged() {
        if (delegate == null) {
            return;
        }

        final int size = pendingEvents.size();
        if (size > 0) {
            // Each pending event goes back through subscribe, which now takes the delegate branch
            // and forwards it.
            for (int i = 0; i < size; i++) {
                int key = pendingEvents.keyAt(i);
                Event event = pendingEvents.get(key, null);
                subscribe(event);
            }
        }

        if (pendingToken != null) {
            // Re-entering sync with a non-null delegate forwards the token and clears
            // pendingToken.
            sync(pendingToken);
        }
    }
}
