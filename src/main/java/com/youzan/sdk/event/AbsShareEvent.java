/*
 * Reads a page's share payload, which is JSON, into a GoodsShareModel and hands it to the
 * subclass's call.
 */
package com.youzan.sdk.event;

import android.view.View;

import com.google.gson.Gson;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.Event;

/**
 * Bridge event "share"; payload JSON {"title": ..., "desc": ..., "link": ...} of what to share.
 */
public abstract class AbsShareEvent implements Event {
    public static final String NAME = "share";

    @Override
    public String subscribe() {
        return NAME;
    }

    @Override
    public void handle(View view, String data) {
        // A new Gson is made for each call; any key missing from the payload leaves the matching
        // field null.
        call(view, new Gson().fromJson(data, GoodsShareModel.class));
    }

    public abstract void call(View view, GoodsShareModel data);
}
