package com.telrinex.utils;

import android.content.SharedPreferences;

import com.health.app.common.preference.PreferencesManager;

/**
 * App-wide flags, kept through PreferencesManager.
 */
public class PreferenceHelper {
    private static final String FIRST_IN_APP = "firstInApp";

    private static SharedPreferences sp() {
        return PreferencesManager.sp("app_flags");
    }

    /** True until the welcome pages have been passed once. */
    public static boolean getFirstInApp() {
        return sp().getBoolean(FIRST_IN_APP, true);
    }

    public static void setFirstInApp(boolean first) {
        sp().edit().putBoolean(FIRST_IN_APP, first).apply();
    }
}
