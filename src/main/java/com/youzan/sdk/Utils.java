/*
 * Helpers for the shop web pages. One checks a host against the shop domains. The other sets the
 * token's cookie on each shop domain and records the access token and cookie key in the shop
 * preference.
 */
package com.youzan.sdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.youzan.sdk.tool.Preference;

public final class Utils {
    private static final String[] SHOP_DOMAINS = {"youzan.com", "koudaitong.com"};
    static final String KEY_ACCESS_TOKEN = "access_token";
    static final String KEY_COOKIE = "cookie_key";

    private Utils() {
    }

    public static boolean isYouzanHost(String host) {
        if (host != null) {
            for (String domain : SHOP_DOMAINS) {
                // A host matches a domain itself or any of its subdomains. The leading dot stops a
                // host that merely ends with the same letters from matching.
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Signs the shop's pages in: the token's cookie goes on every shop domain, and the token is
     * kept so that logout can take the cookie back.
     */
    public static void sync(Context context, YouzanToken token) {
        setShopCookie(token.getCookieKey() + "=" + token.getCookieValue());
        // Both keys are written in one edit with apply, which updates memory at once and saves to
        // disk in the background.
        Preference.renew(context).edit()
                .putString(KEY_ACCESS_TOKEN, token.getAccessToken())
                .putString(KEY_COOKIE, token.getCookieKey())
                .apply();
    }

    static void setShopCookie(String cookie) {
        CookieManager manager = CookieManager.getInstance();
        for (String domain : SHOP_DOMAINS) {
            // With a leading dot, the domain attribute lets the cookie reach every subdomain, not
            // only the h5 host it is set through.
            manager.setCookie("https://h5." + domain, cookie + "; domain=." + domain + "; path=/");
        }
    }
}
