package com.youzan.sdk.hybrid.internal;

import android.content.Context;

import com.youzan.sdk.web.plugin.YouzanBrowser;

import java.util.regex.Pattern;

/**
 * The fallback: any URL opens in a plain shop browser (page type 0). The router makes it directly,
 * so it has no patterns.
 */
class DefaultUrlHandler extends UrlHandler {

    @Override
    protected ClientView createView(Context context) {
        return new YouzanBrowser(context, 0);
    }

    @Override
    protected Pattern[] getPatterns() {
        return null;
    }

    @Override
    protected String[] getParamKeys() {
        return new String[0];
    }
}
