package com.youzan.sdk.event;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.youzan.sdk.web.bridge.Event;

/**
 * Bridge event "chooseFile" (a page's file input raises it too); payload: the MIME type to pick,
 * empty for any. The picked file goes back through YouzanClient.receiveFile(REQUEST_CODE, data).
 */
public abstract class AbsChooserEvent implements Event {
    public static final String NAME = "chooseFile";
    public static final int REQUEST_CODE = 0x102;

    @Override
    public String subscribe() {
        return NAME;
    }

    @Override
    public void handle(View view, String data) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(TextUtils.isEmpty(data) ? "*/*" : data);
        call(view, intent, REQUEST_CODE);
    }

    public abstract void call(View view, Intent intent, int requestCode);
}
