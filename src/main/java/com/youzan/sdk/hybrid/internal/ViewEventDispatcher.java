package com.youzan.sdk.hybrid.internal;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.youzan.sdk.web.bridge.AbsDispatcher;
import com.youzan.sdk.web.bridge.Event;

import java.lang.ref.WeakReference;

/**
 * Dispatches bridge events from the page to handlers registered with the inherited AbsDispatcher.
 * It holds the view only weakly, so a dispatcher that outlives its view does not keep it in
 * memory.
 */
public class ViewEventDispatcher extends AbsDispatcher implements BridgeContracts.EventDispatcher {
    private WeakReference<View> viewRef;

    public ViewEventDispatcher(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Nullable
    private Context getContext() {
        return viewRef != null && viewRef.get() != null ? viewRef.get().getContext() : null;
    }

    @Override
    public boolean dispatch(String name, String data) {
        final Event event = get(name);
        if (event != null) {
            final Context context = getContext();
            // Returns true only when an event is registered under the name and the view is still
            // alive inside an Activity that is not finishing; in every other case the data is
            // dropped and false is returned.
            if (context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                runOnUi(new HandlerRunnable(event, viewRef.get(), data));
                return true;
            }
        }
        return false;
    }
}
