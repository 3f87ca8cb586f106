/*
 * Robolectric tests of the shop screen. Each test builds the screen's activity, takes its
 * YouzanBrowser and acts as the web page, either by posting events to the YouzanJSBridge interface
 * or by calling the browser's WebViewClient and WebChromeClient callbacks directly. It then checks
 * toasts, cookies, started intents and whether the activity is finishing. openShop must run before
 * page, because page reads the browser field that openShop sets; the tab test sets both fields
 * itself. member, logIn and failing come from CloudFixture.
 */
package com.telrinex.jobs.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.health.app.leancloud.CloudFixture;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.view.enter.YouZanActivity;
import com.telrinex.view.myCenter.PersonalCenterActivity;
import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.bridge.AbsDispatcher;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop screen on the web-shop container; the tests play the page through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends CloudFixture {
    /**
     * HOME is the URL the screen must load first, and also the address that shopCookie reads
     * cookies for.
     */
    private static final String HOME = "https://h5.koudaitong.com/v2/showcase/homepage?alias=YOUR_SHOP_ALIAS";
    private static final String GOODS = "https://h5.youzan.com/v2/goods/g1";
    private Activity shop;
    private YouzanBrowser browser;

    @Before
    public void freshUser() {
        // Runs before every test, so each test starts right after UserAPI's clearUser rather than
        // with whatever an earlier test left.
        APIManager.getAPI(UserAPI.class).clearUser();
    }

    private void openShop() {
        shop = Robolectric.buildActivity(YouZanActivity.class).setup().get();
        browser = shop.findViewById(R.id.youzan);
    }

    /** What the page's script calls: YouzanJSBridge.postMessage(name, payload). */
    private void page(String event, String payload) {
        // postMessage must return true, so a refused event fails the test right here.
        // Host.run(300) then gives the handling time to finish before callers read toasts, cookies
        // or started activities.
        assertTrue(((AbsDispatcher) shadowOf(browser).getJavascriptInterface("YouzanJSBridge")).postMessage(event, payload));
        Host.run(300);
    }

    private static String shopCookie() {
        // CookieManager returns null when no cookie is stored for the URL; turning that into an
        // empty string lets callers use contains without a null check.
        String cookie = CookieManager.getInstance().getCookie(HOME);
        return cookie == null ? "" : cookie;
    }

    @Test
    public void shopTabOpensTheShopWithThePageTitleAndBackWalksThePagesThenCloses() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.click(main, "商城");
        shop = Host.follow(main, 1000);
        browser = shop.findViewById(R.id.youzan);
        assertEquals(HOME, shadowOf(browser).getLastLoadedUrl());

        // Calling the chrome client directly plays the page reporting its title.
        browser.getWebChromeClient().onReceivedTitle(browser, "健康商城首页");
        assertTrue(Host.visibleTexts(shop.getWindow().getDecorView()).contains("健康商城首页"));

        // The page's history as the renderer keeps it: the home page, then a goods page.
        shadowOf(browser).pushEntryToHistory(HOME);
        shadowOf(browser).pushEntryToHistory(GOODS);
        browser.getWebViewClient().onPageFinished(browser, GOODS);
        Host.click(shop, "<");
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertFalse(shop.isFinishing());

        // Once the home page has finished, back must close the screen instead of stepping the
        // browser back again.
        browser.getWebViewClient().onPageFinished(browser, HOME);
        Host.click(shop, "<");
        assertTrue(shop.isFinishing());
    }

    @Test
    public void pageLoginSignsTheMemberIntoTheShopWithTheCookieOfYouzanLogin() {
        openShop();
        // The page asks for login with the payload true. For the fixture's member, the screen must
        // set a cookie named open_cookie_ plus the member's objectId and reload the page exactly
        // once; the assert message prints the whole cookie string on failure.
        page("auth", "true");
        assertTrue(shopCookie(), shopCookie().contains("open_cookie_" + member.getObjectId() + "="));
        assertEquals(1, shadowOf(browser).getReloadInvocations());
    }

    @Test
    public void pageLoginIsRefusedLoggedOutForAnAccountTheSignInServiceDoesNotKnowAndWithoutTheUsersInfo() throws Exception {
        // The three refusals run in order on one screen, and each check reads only the latest
        // toast. Logged out gives 未登录; logged in with the account deleted gives 用户不存在 and sets no
        // open_cookie_; after failing on UserAPI's getYjkUser it gives 登录失败.
        AVUser.logOut();
        openShop();
        page("auth", "true");
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        logIn(member.getUsername(), "pw");
        member.delete();
        page("auth", "true");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(shopCookie().contains("open_cookie_"));

        failing(UserAPI.class, "getYjkUser");
        page("auth", "true");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageShareStartsATextShareWithTitleDescriptionAndLink() {
        openShop();
        // The expected text is desc, one space, then link: here 全家体检八折 followed by the goods URL.
        page("share", "{\"title\":\"体检套餐\",\"desc\":\"全家体检八折\",\"link\":\"" + GOODS + "\"}");
        Intent send = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("体检套餐", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("全家体检八折 " + GOODS, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageFileInputStartsThePickerAndThePickedFileReturnsToThePage() {
        openShop();
        final Uri[][] got = {null};
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        };
        assertTrue(browser.getWebChromeClient().onShowFileChooser(browser, input, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        Host.run(100);

        ShadowActivity.IntentForResult pick = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(shop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, got[0]);
    }

    @Test
    public void logoutFromTheCenterEndsTheShopSession() throws Exception {
        AVInstallation.getCurrentInstallation().save();
        // Utils.sync must put the token's cookie, open_cookie_ plus the objectId with value s1,
        // where shopCookie can read it before the logout.
        YouzanToken token = new YouzanToken();
        token.setAccessToken("at");
        token.setCookieKey("open_cookie_" + member.getObjectId());
        token.setCookieValue("s1");
        Utils.sync(RuntimeEnvironment.getApplication(), token);
        assertTrue(shopCookie().contains("s1"));

        Activity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.itemLogout).performClick();
        Host.run(1000);
        assertTrue(center.isFinishing());
        assertFalse(shopCookie(), shopCookie().contains("s1"));
    }
}
