/*
 * Hosts a shop web page in a YouzanBrowser and bridges its events to the app. When the page asks
 * for login, the signed-in user's profile is fetched, sent to the cloud function youzanLogin, and
 * the returned access token and cookie are synced into the browser; errors show as toasts. File
 * chooser requests go out through startActivityForResult and their results come back through
 * receiveFile, and share requests become a plain-text send intent. The isHomePage flag, updated on
 * every finished page, decides whether the title-bar back button closes the screen or steps back
 * in the page history.
 */
package com.telrinex.view.enter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.widget.MyToast;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.youzan.sdk.web.plugin.YouzanChromeClient;
import com.youzan.sdk.web.plugin.YouzanClient;
import com.youzan.sdk.web.plugin.YouzanWebViewClient;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class YouZanActivity extends BaseFragmentActivity {
    private static final String TAG = "YouZanActivity";

    /**
     * Results under this request code are kept from the browser in onActivityResult.
     */
    private static final int CODE_REQUEST_LOGIN = 0x101;

    /**
     * Starts this screen from any context with no extras; the page address is fixed in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, YouZanActivity.class));
    }

    private CommonTitleBarLayout titleBar;
    private YouzanBrowser mView;
    /**
     * True while the last finished page URL contains /homepage; it starts false, so until the
     * first page finishes the title-bar back button tries page history.
     */
    private boolean isHomePage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);
        mView = (YouzanBrowser) findViewById(R.id.youzan);
        titleBar = (CommonTitleBarLayout) findViewById(R.id.titleBar);
        WebSettings webSettings = mView.getSettings();
        // Enables JavaScript and DOM storage, fits wide pages to the screen and loads without
        // cache, so each visit fetches fresh pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content.
        if(Build.VERSION.SDK_INT >= 21){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Clients and event listeners are attached before loadUrl so the first page's title,
        // finish and login events are caught.
        setupYouzanView(mView);

        //URL传值
        String url = "https://h5.koudaitong.com/v2/showcase/homepage?alias=YOUR_SHOP_ALIAS";
        mView.loadUrl(url);

        // The action button always closes the screen, while the back button below first tries page
        // history.
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHomePage) {
                    finish();
                } else {
                    // When pageGoBack reports false, the screen closes.
                    if (!mView.pageGoBack()) finish();
                }
            }
        });
    }

    /**
     * Takes the browser as a YouzanClient for the event subscriptions, while the web clients are
     * set on mView directly; from onCreate both are the same view.
     */
    private void setupYouzanView(YouzanClient youzanClient) {
        mView.setWebChromeClient(new YouzanChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Use the title of the page.
                if(!TextUtils.isEmpty(title)){
                    titleBar.setTitle(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        mView.setWebViewClient(new YouzanWebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                Log.d(TAG, "onPageFinished() called with: url = [" + url + "]");
                // Example: a finished URL containing /homepage sets the flag true; any other URL,
                // or an empty one, sets it false.
                isHomePage = !TextUtils.isEmpty(url) && url.contains("/homepage");
                super.onPageFinished(view, url);
            }
        });
        // Login event: ignored unless the page needs login; with no signed-in user only a toast
        // shows and the page gets no token.
        youzanClient.subscribe(new AbsAuthEvent() {
            @Override
            public void call(final View view, boolean isNeedLogin) {
                if (!isNeedLogin) {
                    return;
                }
                if (view instanceof YouzanClient) {
                    Log.e(TAG, "call() called with: view = [" + view + "], needLogin = [" + isNeedLogin + "]");
                }

                if (AVUser.getCurrentUser() == null) {
                    new MyToast(YouZanActivity.this).showinfo("未登录");
                } else {
                    // The fetched profile fields become the parameters sent to youzanLogin.
                    APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull YjkUserBean yjkUserBean) throws Exception {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("open_user_id", yjkUserBean._ref__AVUser.getObjectId());
                            params.put("nick_name", yjkUserBean.name);
                            // Gender is "0" only when sex equals 男 exactly; any other value, null
                            // included, becomes "1".
                            params.put("gender", "男".equals(yjkUserBean.sex)?"0":"1");
                            params.put("telephone", yjkUserBean.phoneNum);
                            params.put("avatar", yjkUserBean.avatarPic);
                            params.put("extra", "");
                            // Build.SERIAL is sent as the device id.
                            params.put("device_id", Build.SERIAL);//设备标示
                            Log.e(TAG, "accept: map->"+params );
                            AVCloud.callFunctionInBackground("youzanLogin", params, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, AVException e) {
                                    Log.e(TAG, "done() called with: e = [" + e + "]");
                                    if (e == null) {
                                        // Only a map result is read; any other successful result
                                        // is dropped without a message.
                                        if (o instanceof HashMap) {
                                            HashMap<String, Object> result = (HashMap<String, Object>) o;
                                            Log.e(TAG, "done() called with: code = [" + result.get("code") + "], e = [" + e + "]");

                                            // A code of 0 with a YouzanClient view leads to a
                                            // token sync; any other case shows the result's msg as
                                            // a toast.
                                            if ((int)result.get("code") == 0 && view instanceof YouzanClient) {
                                                HashMap<String, Object> data = (HashMap<String, Object>)result.get("data");
                                                String accessToken = data.get("access_token").toString();
                                                String cookieKey = data.get("cookie_key").toString();
                                                String cookieValue = data.get("cookie_value").toString();
                                                // Copies access_token, cookie_key and cookie_value
                                                // from data into a token and syncs it into the
                                                // browser, which carries the login into the page.
                                                YouzanToken youzanToken = new YouzanToken();
                                                youzanToken.setAccessToken(accessToken);
                                                youzanToken.setCookieKey(cookieKey);
                                                youzanToken.setCookieValue(cookieValue);
                                                ((YouzanClient) view).sync(youzanToken);

                                            } else {
                                                String msg = (String) result.get("msg");
                                                new MyToast(YouZanActivity.this).showinfo(msg);
                                            }
                                        }
                                    } else {
                                        // The error message is parsed as JSON and its error field
                                        // shown; text that is not JSON is shown raw, and JSON
                                        // without an error field shows nothing.
                                        String message = e.getMessage();
                                        try {
                                            JsonObject asJsonObject = new Gson().fromJson(message, JsonObject.class);
                                            if (asJsonObject.has("error")) {
                                                new MyToast(YouZanActivity.this).showinfo(asJsonObject.get("error").getAsString());
                                            }
                                        } catch (JsonSyntaxException e1) {
                                            e1.printStackTrace();
                                            new MyToast(YouZanActivity.this).showinfo(e.getMessage());
                                        }
                                    }

                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            // A failed profile fetch shows a generic login failure, and the page
                            // gets no token.
                            new MyToast(YouZanActivity.this).showinfo("登录失败");
                        }
                    });
                }
            }
        });

        youzanClient.subscribe(new AbsChooserEvent() {
            @Override
            public void call(View view, Intent intent, int requestCode) throws ActivityNotFoundException {
                // Forwards the page's file chooser; the picked file returns through
                // onActivityResult with the same request code.
                startActivityForResult(intent, requestCode);
            }
        });

        youzanClient.subscribe(new AbsShareEvent() {
            @Override
            public void call(View view, GoodsShareModel shareModel) {
                // Example: a description of Tea and link L give the text "Tea L", while the title
                // goes into the subject.
                String shareText = String.format("%s %s", shareModel.getDesc(), shareModel.getLink());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach the browser, so a cancelled chooser is not passed on.
        if (resultCode == Activity.RESULT_OK && CODE_REQUEST_LOGIN != requestCode) {
            mView.receiveFile(requestCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // System back steps through page history first, regardless of isHomePage, unlike the
        // title-bar back button.
        if (!mView.pageGoBack()) super.onBackPressed();
    }
}
