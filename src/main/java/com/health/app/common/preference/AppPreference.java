package com.health.app.common.preference;

/**
 * Each value is the login account that has already seen the tip: the card expiring within seven
 * days, or the card expired.
 */
public class AppPreference {
    private static final String NAME = "app_preference";

    public String getIsShowSevenInvalidTime() {
        return PreferencesManager.sp(NAME).getString("isShowSevenInvalidTime", null);
    }

    public void setIsShowSevenInvalidTime(String account) {
        PreferencesManager.sp(NAME).edit().putString("isShowSevenInvalidTime", account).apply();
    }

    public String getIsShowInvalidTime() {
        return PreferencesManager.sp(NAME).getString("isShowInvalidTime", null);
    }

    public void setIsShowInvalidTime(String account) {
        PreferencesManager.sp(NAME).edit().putString("isShowInvalidTime", account).apply();
    }
}
