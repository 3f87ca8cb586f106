package com.youzan.sdk.web.bridge;

import android.view.View;

/**
 * One JS-to-native bridge event: the page posts the name that subscribe() returns with a payload,
 * which handle decodes for the view that got it.
 */
public interface Event {
    String subscribe();

    void handle(View view, String data);
}
