package com.youzan.sdk.hybrid.internal;

import android.content.Context;

import com.youzan.sdk.web.plugin.YouzanBrowser;

import java.util.regex.Pattern;

/**
 * A shared page (.../v2/share/{alias}) opens as a page of its own (page type 2).
 */
class ShareUrlHandler extends UrlHandler {
    private static final Pattern[] PATTERNS = {Pattern.compile("/v2/share/([\\w-]+)")};

    @Override
    protected ClientView createView(Context context) {
        return new YouzanBrowser(context, 2);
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
