/*
 * Hosts a WebView with JavaScript and DOM storage enabled and loads what the launching intent asks
 * for. A plain "url" extra is loaded directly. Push data in the com.avoscloud.Data extra is parsed
 * as JSON: an href starting with http is loaded in the page, while an href starting with orderId
 * queries the matching Order and hands it to AppointmentDetailActivity. The back icon walks the
 * WebView history before finishing, and the WebView is destroyed along with the activity.
 */
package com.telrinex.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.view.myCenter.AppointmentDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WVActivity extends BaseFragmentActivity {
    private ImageView mBackIv;
    private WebView mWV;
    private MDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mBackIv = (ImageView) findViewById(R.id.title_back_iv);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to the previous page while there is history, and only finishes the
                // activity once the first page is reached.
                if (mWV.canGoBack()) {
                    mWV.goBack();
                } else {
                    finish();
                }
            }
        });
        mWV = (WebView) findViewById(R.id.raw_wv);
        mWV.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWV.getSettings().setPluginState(WebSettings.PluginState.ON);

        // With the wide viewport off and overview mode on, pages lay out at the WebView's own
        // width.
        mWV.getSettings().setUseWideViewPort(false);
        mWV.getSettings().setLoadWithOverviewMode(true);

        // 启用javaScript支持
        mWV.getSettings().setJavaScriptEnabled(true);

        mWV.getSettings().setDomStorageEnabled(true);
        mWV.getSettings().setAppCacheEnabled(true);
        mWV.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 结果未使用
        mWV.getSettings().getUserAgentString();

        mWV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every clicked link is loaded into this same WebView.
                mWV.loadUrl(url);
                return super.shouldOverrideUrlLoading(view,url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The checks skip the dismiss when waitDialog has not been assigned yet or is not
                // showing.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            //如果是推送跳过来，解析推送传的数据
            if (!TextUtils.isEmpty(intent.getStringExtra("com.avoscloud.Data"))) {
                // Malformed JSON or a missing href throws JSONException. The exception is only
                // logged, so nothing gets loaded.
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("com.avoscloud.Data"));
                    if (jsonObject.getString("href").startsWith("http")) {
                        mWV.loadUrl(jsonObject.getString("href"));
                    } else if (jsonObject.getString("href").startsWith("orderId")) {
                        // 获取订单详情然后进入详情页面
                        AVQuery<AVObject> orderQuery = new AVQuery<>("Order");
                        // The objectId is the text after the first '='. For example, "orderId=abc"
                        // splits into ["orderId", "abc"], giving "abc". An href with no '=' throws
                        // ArrayIndexOutOfBoundsException, which this catch does not handle.
                        orderQuery.whereEqualTo("objectId", jsonObject.getString("href").split("=")[1]);
                        // Fetches the linked hospital object in the same query, so the order
                        // passed on carries it.
                        orderQuery.include("hospital");
                        orderQuery.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                // Only the first match is used. On an error or an empty result,
                                // this activity stays open with nothing loaded.
                                if (e == null && list != null && !list.isEmpty()) {
                                    Intent intent = new Intent(WVActivity.this, AppointmentDetailActivity.class);
                                    intent.putExtra("order",list.get(0));
                                    startActivity(intent);
                                    // Finishing here removes this empty web page from the back
                                    // stack.
                                    finish();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e("JSONException",e.getMessage());
                }
            } else {
                // Without push data, the page comes from the "url" extra.
                mWV.loadUrl(intent.getStringExtra("url"));
            }
        }
        waitDialog = CreateDialog.waitingDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown.
        mWV.destroy();
        super.onDestroy();
    }
}
