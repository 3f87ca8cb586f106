package com.youzan.sdk.web.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the subscribed events by name. It is the page's JS interface: the script calls
 * postMessage(name, payload), on the bridge's own thread, so handling is posted to the UI thread.
 */
public abstract class AbsDispatcher {
    private final Map<String, Event> events = Collections.synchronizedMap(new HashMap<String, Event>());
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public void subscribe(Event event) {
        events.put(event.subscribe(), event);
    }

    protected Event get(String name) {
        return events.get(name);
    }

    protected void runOnUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public abstract boolean dispatch(String name, String data);

    @JavascriptInterface
    public boolean postMessage(String name, String data) {
        return dispatch(name, data);
    }
}
