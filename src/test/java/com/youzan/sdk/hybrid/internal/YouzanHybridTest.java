/*
 * Robolectric tests of YouzanHybrid, a container expected to hold exactly one child at a time,
 * either a YouzanBrowser or an ErrorView. hybrid builds one on a plain Activity whose launch
 * intent carries the url extra, and open loads a URL and returns that child. The tests then drive
 * the browser's client callbacks or its JS bridge and check the loaded URL, page type, subscribed
 * events, cookies, error view, back navigation and divider height.
 */
package com.youzan.sdk.hybrid.internal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.youzan.sdk.YouzanHybrid;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.AbsDispatcher;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YouzanHybridTest {
    private static final String HOME = "https://h5.koudaitong.com/v2/showcase/homepage?alias=shop";
    private static final String GOODS = "https://h5.youzan.com/v2/goods/g1";

    private static YouzanHybrid hybrid(String urlExtra) {
        // The url extra is read from the hosting activity's intent; null gives a launch without
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity.class).putExtra("url", urlExtra);
        return new YouzanHybrid(Robolectric.buildActivity(Activity.class, intent).setup().get());
    }

    private static YouzanBrowser open(YouzanHybrid hybrid, String url) {
        hybrid.loadUrl(url);
        assertEquals(1, hybrid.getChildCount());
        return (YouzanBrowser) hybrid.getChildAt(0);
    }

    @Test
    public void loadUrlRoutesToABrowserChildAndTheUrlExtraWins() {
        YouzanHybrid plain = hybrid(null);
        YouzanBrowser browser = open(plain, HOME);
        assertEquals(HOME, shadowOf(browser).getLastLoadedUrl());
        // The shop home gives page type 0. With GOODS as the url extra, the hybrid loads GOODS
        // instead of the HOME passed to loadUrl, and the type is 1.
        assertEquals(0, plain.getPageType());

        YouzanHybrid deepLinked = hybrid(GOODS);
        assertEquals(GOODS, shadowOf(open(deepLinked, HOME)).getLastLoadedUrl());
        assertEquals(1, deepLinked.getPageType());

        // A goods link inside the page opens as a page of its own.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(browser, GOODS));
        assertNotSame(browser, plain.getChildAt(0));
        assertEquals(1, plain.getPageType());
        assertFalse(browser.getWebViewClient().shouldOverrideUrlLoading(browser, HOME + "&p=2"));
    }

    @Test
    public void subscribedEventsGetTheBridgeCallsOfThePage() {
        YouzanHybrid hybrid = hybrid(null);
        // Slots 0 and 1 take the share handler's view and data; slot 2 takes the auth flag.
        final Object[] got = new Object[3];
        hybrid.subscribe(new AbsShareEvent() {
            @Override
            public void call(View view, GoodsShareModel data) {
                got[0] = view;
                got[1] = data;
            }
        });
        hybrid.subscribe(new AbsAuthEvent() {
            @Override
            public void call(View view, boolean isNeedLogin) {
                got[2] = isNeedLogin;
            }
        });
        YouzanBrowser browser = open(hybrid, HOME);
        AbsDispatcher bridge = (AbsDispatcher) shadowOf(browser).getJavascriptInterface("YouzanJSBridge");

        assertTrue(bridge.postMessage("share", "{\"title\":\"Tea\",\"desc\":\"Green tea\",\"link\":\"" + GOODS + "\"}"));
        assertTrue(bridge.postMessage("auth", "true"));
        // Nothing is subscribed for pay here, and its postMessage is expected to give false.
        assertFalse(bridge.postMessage("pay", "{}"));
        // The handlers are expected to run from the main looper's queue, so the looper is idled
        // before got is read.
        shadowOf(getMainLooper()).idle();

        assertSame(browser, got[0]);
        GoodsShareModel share = (GoodsShareModel) got[1];
        assertEquals("Tea", share.getTitle());
        assertEquals("Green tea", share.getDesc());
        assertEquals(GOODS, share.getLink());
        assertEquals(true, got[2]);
    }

    @Test
    public void tokenSetBeforeTheFirstViewReachesItAsACookieAndLogoutTakesItBack() {
        YouzanHybrid hybrid = hybrid(null);
        YouzanToken token = new YouzanToken();
        token.setAccessToken("at");
        token.setCookieKey("KDTSESSIONID");
        token.setCookieValue("s1");
        // The token is synced before any browser exists. The first browser must then reload once
        // and carry KDTSESSIONID=s1 on both hosts, h5.koudaitong.com and h5.youzan.com.
        hybrid.sync(token);

        YouzanBrowser browser = open(hybrid, HOME);
        assertEquals(1, shadowOf(browser).getReloadInvocations());
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("KDTSESSIONID=s1"));
        assertTrue(CookieManager.getInstance().getCookie(GOODS).contains("KDTSESSIONID=s1"));

        YouzanSDK.userLogout(hybrid.getContext());
        String left = CookieManager.getInstance().getCookie(HOME);
        assertFalse(left != null && left.contains("s1"));
    }

    @Test
    public void loadErrorShowsTheErrorViewAndItsClickReloads() {
        YouzanHybrid hybrid = hybrid(null);
        YouzanBrowser browser = open(hybrid, HOME);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the name-not-resolved description.
        browser.getWebViewClient().onReceivedError(browser, -2, "net::ERR_NAME_NOT_RESOLVED", HOME);

        ErrorView error = (ErrorView) hybrid.getChildAt(0);
        assertEquals(1, hybrid.getChildCount());
        assertTrue(error.getText().toString().contains("ERR_NAME_NOT_RESOLVED"));

        // Clicking the error view must put the same browser back as the only child and reload it
        // once.
        error.performClick();
        assertSame(browser, hybrid.getChildAt(0));
        assertEquals(1, hybrid.getChildCount());
        assertEquals(1, shadowOf(browser).getReloadInvocations());
    }

    @Test
    public void backNavigationWalksThePageHistory() {
        YouzanHybrid hybrid = hybrid(null);
        YouzanBrowser browser = open(hybrid, HOME);
        shadowOf(browser).pushEntryToHistory(HOME);
        // With a single history entry there is nothing to go back to.
        assertFalse(hybrid.pageGoBack());

        shadowOf(browser).pushEntryToHistory(HOME + "&tab=2");
        assertTrue(hybrid.pageCanGoBack());
        assertTrue(hybrid.pageGoBack());
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        // After one step back, the browser's own pageGoBack is expected to give false.
        assertFalse(browser.pageGoBack());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dividerIsThreeQuartersOfADpThick() {
        // xxhdpi is density 3, so 0.75 dp is 2.25 px, which the test expects as a height of 2
        // pixels.
        View divider = UiHelper.DrawableFactory.createDivider(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        assertEquals(2, divider.getLayoutParams().height);
    }
}
