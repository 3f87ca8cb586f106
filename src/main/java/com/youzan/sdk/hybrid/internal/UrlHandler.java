/*
 * Base for handlers that recognise a URL and build the ClientView that loads it. A subclass
 * supplies regex patterns, the parameter key names and a view factory. matches accepts a URL only
 * when its host passes Utils.isYouzanHost and one of the patterns finds a match. extractParams
 * pulls the first captured group from the stored uri into a Bundle.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.youzan.sdk.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UrlHandler {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setUriString(String uri) {
        // Empty strings are ignored, so the previously stored uri is kept.
        if (!TextUtils.isEmpty(uri)) {
            this.uri = Uri.parse(uri);
        }
    }

    public Bundle extractParams() {
        try {
            // Any failure, including a null stored uri or a URL no pattern matches, gives an empty
            // Bundle instead of an exception.
            return parseParams(uri);
        } catch (Exception e) {
            return new Bundle();
        }
    }

    public boolean matches(String uri) {
        return !TextUtils.isEmpty(uri)
                && isValidUri(Uri.parse(uri));

    }

    private boolean isValidUri(Uri uri) {
        if (uri == null || !Utils.isYouzanHost(uri.getHost())) {
            return false;
        }
        try {
            // The parsed result is discarded; only whether parseParams throws decides validity.
            parseParams(uri);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    public ClientView createAndLoad(BridgeContracts.ViewCallback callback, ViewGroup container, String url) {
        ClientView view = createView(container.getContext());

        if (view != null) {
            // The callback is set before loading so that load errors can reach the router.
            view.setCallback(callback);
            view.loadUrl(url);
        }
        return view;
    }

    protected Bundle parseParams(@NonNull Uri uri) throws IllegalArgumentException {
        String path = uri.toString();
        Bundle bundle = new Bundle();
        Pattern[] patterns = getPatterns();

        // With no patterns every URL on an accepted host is valid and yields an empty bundle.
        if (patterns == null) {
            return bundle;
        }

        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                // Only the first pattern that finds a match counts, and its group 1 is stored
                // under the first key. For example, a pattern with one capture group that finds a
                // match on the URL stores that captured text under getParamKeys()[0].
                bundle.putString(getParamKeys()[0], matcher.group(1));
                return bundle;
            }
        }
        throw new IllegalArgumentException();
    }

    protected abstract ClientView createView(Context context);

    @Nullable
    protected abstract Pattern[] getPatterns();

    protected abstract String[] getParamKeys();
}
