/*
 * Shows the membership application as a web page for the current user, whose object id is appended
 * to a fixed base URL. Any link that starts with "yhealthy" is kept inside the app, and one
 * containing "previous" closes the screen. The title back button walks back through web history
 * before it closes the activity. A waiting dialog covers the first page load and is dismissed when
 * a page finishes.
 */
package com.telrinex.view.detail;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.health.app.common.Constant;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;

public class JoinWVActivity extends BaseFragmentActivity implements View.OnClickListener {
	private WebView mWV;
	private ImageView mBack;
	private TextView mTitle;
	private MDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_wv);
		initViews();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setImageResource(R.drawable.ic_cancel);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("申请会员");
		mWV = (WebView) findViewById(R.id.join_wv);
		mWV.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWV.getSettings().setJavaScriptEnabled(true);
		mWV.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWV.getSettings().setUseWideViewPort(true);
		mWV.getSettings().setLoadWithOverviewMode(true);
		mWV.getSettings().setDomStorageEnabled(true);
		mWV.getSettings().setAppCacheEnabled(true);
		mWV.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWV.getSettings().getUserAgentString();
		mWV.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the custom "yhealthy" scheme return true, so the WebView never tries to
				// load them.
				if(url.startsWith("yhealthy")) {
					if(url.contains("previous")) {
						finish();
					}
					return true;
				} else {
					// Other links are loaded again into this same WebView, so the user stays
					// inside the app instead of being sent to an external browser.
					mWV.loadUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (waitDialog!=null&&waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

		});
		mWV.loadUrl(Constant.H5.APPLY_MEMBER + AVUser.getCurrentUser().getObjectId());
		// The dialog is created after the load has started; onPageFinished checks for null and for
		// isShowing, so it only dismisses a dialog that exists.
		waitDialog = CreateDialog.waitingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_iv:
				if (mWV.canGoBack()) {
					mWV.goBack();
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its resources are released while the
		// activity is still valid.
		mWV.destroy();
		super.onDestroy();
	}
}
