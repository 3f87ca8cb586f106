package com.youzan.sdk.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own store, which keeps the synced shop token.
 */
public final class Preference {
    private static final String NAME = "youzan_sdk";

    private Preference() {
    }

    /**
     * Binds the store to the application of the given context and returns it.
     */
    public static SharedPreferences renew(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
