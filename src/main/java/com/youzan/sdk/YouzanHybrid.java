/*
 * WebView container whose launching Intent can override which URL is loaded. It also has static
 * setters that configure shared SDK state. Both constructors refresh Preference from the context.
 * loadUrl goes ahead only when the view's context is an Activity; it then loads that Activity
 * intent's url extra if one is present, and otherwise the URL argument.
 */
package com.youzan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.youzan.sdk.hybrid.internal.ResourceUtils;
import com.youzan.sdk.hybrid.internal.WebContainerView;
import com.youzan.sdk.hybrid.internal.ImageLoaderManager;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;
import com.youzan.sdk.tool.Preference;

import java.util.Map;

/**
 * <p>端内 web-view 展示</p>
 */
public class YouzanHybrid extends WebContainerView {

    private static final String EXTRA_URL = "url";

    public YouzanHybrid(Context context) {
        super(context);
        init(context);
    }

    public YouzanHybrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Set image loader factory
     * @param factory factory of image loader
     */
    public static void setImageLoaderFactory(ImageLoaderFactory factory) {
        ImageLoaderManager.getInstance().setFactory(factory);
    }

    /**
     * set custom manifest package name
     * @param manifestPackageName manifest package name
     */
    public static void setManifestPackageName(String manifestPackageName) {
        // Writes a static field, so the value is seen by all code that reads
        // ResourceUtils.manifestPackageName.
        ResourceUtils.manifestPackageName = manifestPackageName;
    }

    /**
     * set resource ids
     * @param ids resource names to custom resource ids
     */
    public static void setResourceIDs(Map<String, Integer> ids) {
        // putAll merges into the static map: keys already present are overwritten, and keys
        // missing from ids are kept.
        ResourceUtils.ResourceIds.resourceIds.putAll(ids);
    }

    @Override
    public void loadUrl(String url) {
        Activity activity = getActivity();
        // A context that is not itself an Activity, including a wrapper around one, makes this
        // call load nothing.
        if (activity == null) {
            return;
        }

        String deepLink = getUrlFromIntent(activity);
        // A null or empty extra falls back to url; a non-empty extra replaces url on every call,
        // not just the first.
        super.loadUrl(TextUtils.isEmpty(deepLink) ? url : deepLink);
    }

    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    private String getUrlFromIntent(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            return intent.getStringExtra(EXTRA_URL);
        } else {
            return null;
        }
    }

    private void init(Context context) {
        Preference.renew(context);
    }

}
