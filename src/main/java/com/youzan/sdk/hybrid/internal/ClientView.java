package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.web.plugin.YouzanClient;

/**
 * One page of content in the container. Its callback, the container's router, takes the links it
 * hands on, its load errors and its return after a retry.
 */
public interface ClientView extends YouzanClient {
    void setCallback(BridgeContracts.ViewCallback callback);
}
