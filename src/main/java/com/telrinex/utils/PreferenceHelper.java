package com.telrinex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide flags; MApplication hands it the application context.
 */
public class PreferenceHelper {
    private static final String FIRST_IN_APP = "firstInApp";
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return sContext.getSharedPreferences("app_flags", Context.MODE_PRIVATE);
    }

    /** True until the welcome pages have been passed once. */
    public static boolean getFirstInApp() {
        return sp().getBoolean(FIRST_IN_APP, true);
    }

    public static void setFirstInApp(boolean first) {
        sp().edit().putBoolean(FIRST_IN_APP, first).apply();
    }
}
