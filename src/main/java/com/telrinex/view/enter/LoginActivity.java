/*
 * Signs a user in with account and password, then loads the app's user record before it treats the
 * login as done. On a successful sign-in, login fetches the user bean and pushes a log-out action
 * to installations on the user's phone-number channel. It then stores the user info in
 * MApplication, subscribes this device to the account's channel and saves the installation linked
 * to that user. Only when that save returns does it move on: to MainActivity normally, or back to
 * the caller with RESULT_OK when opened with isShop. The register and forgot-password screens are
 * also opened from here.
 */
package com.telrinex.view.enter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.MApplication;
import com.telrinex.R;
import com.telrinex.notify.MyAction;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and used as the context for PushService.subscribe. It refers to this
	 * instance, so no finished screen is kept or used after it.
	 */
	public Activity mActivity;

	private ImageView mBack;
	private EditText mAccount;
	private EditText mPsw;

	private TextView mTitle;
	private TextView mLogin;
	private TextView mForget;
	private TextView mMenuTitle;

	private MDialog waitDialog;

	/**
	 * Read from the launching Intent in onCreate. True means the caller expects a result instead
	 * of a jump to the main screen.
	 */
	private boolean isShop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_login);
		isShop = getIntent().getBooleanExtra("isShop", false);
		initViews();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("宇健康");

		mMenuTitle = (TextView) findViewById(R.id.title_menu_tv);
		mMenuTitle.setVisibility(View.VISIBLE);
		mMenuTitle.setOnClickListener(this);
		mMenuTitle.setText("注册");

		mAccount = (EditText) findViewById(R.id.login_account);
		mAccount.requestFocus();
		mAccount.requestFocusFromTouch();
		mPsw = (EditText) findViewById(R.id.login_psw);

		mLogin = (TextView) findViewById(R.id.login);
		mLogin.setOnClickListener(this);

		mForget = (TextView) findViewById(R.id.forget);
		mForget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.title_menu_tv:
			startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			break;
		case R.id.forget:
			startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
			break;
		case R.id.login:

			// Only emptiness is checked here; login trims and lowercases the account before it is
			// sent.
			if (TextUtils.isEmpty(mAccount.getText().toString())) {
				new MyToast(LoginActivity.this).showinfo("请输入登录账号");
			} else if (TextUtils.isEmpty(mPsw.getText())) {
				new MyToast(LoginActivity.this).showinfo("请输入密码");
			} else {
				login(mAccount.getText().toString(), mPsw.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	private void login(final String account, String psw) {
		waitDialog = CreateDialog.waitingDialog(LoginActivity.this);
		// The account is trimmed and lowercased for the login call, so " User1 " is sent as
		// "user1"; the password goes as typed.
		AVUser.logInInBackground(account.trim().toLowerCase(), psw, new LogInCallback<AVUser>() {

			@Override
			public void done(final AVUser user, AVException e) {
				if (null == e) {
					// The wait dialog stays up through this fetch and the installation save. It is
					// dismissed in the save callback, when the fetch fails or in the login error branch.
					APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
						@Override
						public void accept(YjkUserBean yjkUserBean) throws Exception {
							// Set only after both the sign-in and the user-record fetch have
							// succeeded.
							MApplication.isLogging = true;
							// Push a log-out action to other installations subscribed to this phone number
							AVQuery<AVInstallation> query = AVInstallation.getQuery();
							// The user's mobile phone number is the channel to match, so the push
							// goes to installations subscribed to that channel.
							query.whereContainedIn("channels", Arrays.asList(user.getMobilePhoneNumber()));
							HashMap<String, Object> object = new HashMap<String, Object>();
							object.put("action", MyAction.LOG_OUT);
							AVPush push = new AVPush();
							push.setQuery(query);
							push.setPushToIOS(true);
							push.setPushToAndroid(true);
							push.setData(object);
							push.sendInBackground();

							// Stored before the installation is saved, because the installation is
							// linked to this same object two lines below.
							MApplication.mAvObject_userinfo = yjkUserBean._ref_userInformation;
							// The channel name is the account string that login received, with
							// MyAction as the class passed for incoming pushes.
							PushService.subscribe(mActivity, account, MyAction.class);
							AVInstallation.getCurrentInstallation().put("user", MApplication.mAvObject_userinfo);
							AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {

								@Override
								public void done(AVException e) {
									// Ends the wait that started when login was called.
									waitDialog.dismiss();
									// Normal launches open MainActivity and leave this screen in
									// place; isShop launches return RESULT_OK with an empty Intent
									// and close this screen.
									if (!isShop) {
										Intent intent = new Intent(LoginActivity.this, MainActivity.class);
										startActivity(intent);
									} else {
										Intent result = new Intent();
										setResult(RESULT_OK, result);
										finish();
									}
								}
							});
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(@NonNull Throwable throwable) throws Exception {
							// Without the user's info the login can't complete: the account is
							// logged out again and the screen stays for another try.
							AVUser.logOut();
							CreateDialog.dismiss(LoginActivity.this, waitDialog);
							new MyToast(LoginActivity.this).showinfo("登录失败");
						}
					});
				} else {
					CreateDialog.dismiss(LoginActivity.this, waitDialog);
					// Two specific error codes get their own messages; any other code only
					// dismisses the dialog, with no message.
					switch (e.getCode()) {
					case 211:
						new MyToast(LoginActivity.this).showinfo("用户不存在");
						break;
					case 210:
						new MyToast(LoginActivity.this).showinfo("用户名或密码错误");
						break;
					default:
						break;
					}
				}
			}
		});
	}
}
