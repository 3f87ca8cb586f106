package com.youzan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.youzan.sdk.tool.Preference;

public final class YouzanSDK {

    private YouzanSDK() {
    }

    /**
     * Ends the shop session: the stored token's cookie is emptied and expires on the shop domains and the token is
     * dropped.
     */
    public static void userLogout(Context context) {
        SharedPreferences store = Preference.renew(context);
        String cookieKey = store.getString(Utils.KEY_COOKIE, null);
        if (cookieKey != null) {
            Utils.setShopCookie(cookieKey + "=; Max-Age=0");
        }
        store.edit().clear().apply();
    }
}
