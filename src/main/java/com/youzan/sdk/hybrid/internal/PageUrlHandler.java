package com.youzan.sdk.hybrid.internal;

import android.content.Context;

import com.youzan.sdk.web.plugin.YouzanBrowser;

import java.util.regex.Pattern;

/**
 * A goods page (.../v2/goods/{alias}) opens as a page of its own (page type 1).
 */
class PageUrlHandler extends UrlHandler {
    private static final Pattern[] PATTERNS = {Pattern.compile("/v2/goods/([\\w-]+)")};

    @Override
    protected ClientView createView(Context context) {
        return new YouzanBrowser(context, 1);
    }

    @Override
    protected Pattern[] getPatterns() {
        return PATTERNS;
    }

    @Override
    protected String[] getParamKeys() {
        return new String[]{"alias"};
    }
}
