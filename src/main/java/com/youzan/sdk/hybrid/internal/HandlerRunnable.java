package com.youzan.sdk.hybrid.internal;

import android.view.View;

import com.youzan.sdk.web.bridge.Event;

/**
 * Lets an event handle a bridge payload for its view, on the UI thread.
 */
class HandlerRunnable implements Runnable {
    private final Event event;
    private final View view;
    private final String data;

    HandlerRunnable(Event event, View view, String data) {
        this.event = event;
        this.view = view;
        this.data = data;
    }

    @Override
    public void run() {
        event.handle(view, data);
    }
}
