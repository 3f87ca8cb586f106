package com.youzan.sdk.event;

import android.view.View;

import com.youzan.sdk.web.bridge.Event;

/**
 * Bridge event "auth"; payload "true" when the page needs a signed-in user (anything else: false).
 */
public abstract class AbsAuthEvent implements Event {

    @Override
    public String subscribe() {
        return "auth";
    }

    @Override
    public void handle(View view, String data) {
        call(view, Boolean.parseBoolean(data));
    }

    public abstract void call(View view, boolean isNeedLogin);
}
