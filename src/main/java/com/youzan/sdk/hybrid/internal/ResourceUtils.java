package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the SDK's resources by name: the app's own ids first, then the named drawable in the
 * manifest package (the context's package unless set).
 */
public final class ResourceUtils {
    public static String manifestPackageName;

    public static class ResourceIds {
        public static final Map<String, Integer> resourceIds = new HashMap<>();
    }

    static Drawable getDrawableByName(Context context, String name) {
        Integer id = ResourceIds.resourceIds.get(name);
        if (id == null) {
            id = context.getResources().getIdentifier(name, "drawable",
                    manifestPackageName != null ? manifestPackageName : context.getPackageName());
        }
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
