/*
 * Resets a forgotten password in two server round trips: first a code is sent by SMS to the
 * entered phone number, then that code goes back with a new password. onClick checks the fields
 * and hands off to getCode or findAccount. Both raise the shared wait dialog and dismiss it in
 * their callbacks before reporting with a toast. A successful send starts CodeCountDownTimer,
 * which locks the send button until the countdown ends, and a successful reset leaves the screen
 * through onBackPressed.
 */
package com.telrinex.view.enter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.telrinex.R;
import com.telrinex.utils.CommonUtils;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

public class ForgetActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageView mBack;
	private EditText mAccount;
	private EditText mCode;
	private EditText mPsw;

	private TextView mTitle;
	private TextView mSubmit;
	private TextView mVerifySend;

	/**
	 * Created anew by each successful code request and kept so onDestroy can cancel it; it stays
	 * null until the first send succeeds.
	 */
	private CodeCountDownTimer mCountDownTimer;
	/**
	 * Shared by getCode and findAccount: each call replaces it with a fresh dialog, which that
	 * call's callback dismisses.
	 */
	private MDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// A running countdown would go on touching this screen's views after it closes.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("找回密码");

		mAccount = (EditText) findViewById(R.id.find_account);
		mAccount.requestFocus();
		mAccount.requestFocusFromTouch();

		mCode = (EditText) findViewById(R.id.find_verify);
		mPsw = (EditText) findViewById(R.id.find_psw);

		mVerifySend = (TextView) findViewById(R.id.find_get);
		mVerifySend.setOnClickListener(this);

		mSubmit = (TextView) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.find_get:
			// Only emptiness is checked before sending; the stricter isMobileNO check runs only on
			// submit.
			if (TextUtils.isEmpty(mAccount.getText())) {
				new MyToast(ForgetActivity.this).showinfo("请输入正确的手机号码");
			} else {
				getCode(mAccount.getText().toString());
			}
			break;
		case R.id.submit:
			// The checks run in field order, so only the first missing or bad field is reported.
			if (CommonUtils.isMobileNO(mAccount.getText().toString()) == false) {
				new MyToast(ForgetActivity.this).showinfo("请输入正确的手机号码");
			} else if (TextUtils.isEmpty(mCode.getText())) {
				new MyToast(ForgetActivity.this).showinfo("请输入验证码");
			} else if (TextUtils.isEmpty(mPsw.getText())) {
				new MyToast(ForgetActivity.this).showinfo("请输入密码");
			} else {
				findAccount(mAccount.getText().toString(), mPsw.getText()
						.toString(), mCode.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	// Disables the send button for 60 seconds and shows the remaining time
	final class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer() {
			// 60 seconds in all with a tick each second, so about sixty onTick calls come before
			// onFinish.
			super(60000L, 1000L);
			// The button is locked as soon as the timer is built, before start is called, so it
			// can't be pressed again until onFinish unlocks it.
			mVerifySend.setEnabled(false);
			mVerifySend.setClickable(false);
			mVerifySend.setTextColor(getResources().getColor(R.color.main_bg));
			mVerifySend.setBackgroundResource(R.color.main_pressed);
		}

		@Override
		public final void onFinish() {
			mVerifySend.setText("重新发送");
			mVerifySend.setEnabled(true);
			mVerifySend.setClickable(true);
			mVerifySend.setTextColor(getResources().getColor(R.color.white));
			mVerifySend.setBackgroundResource(R.color.main_bg);
		}

		@Override
		public final void onTick(long millisUntilFinished) {
			// Whole seconds left, by integer division: at 59999 ms the remainder is dropped and
			// the label reads "59s".
			mVerifySend
					.setText(Html.fromHtml(String.valueOf(millisUntilFinished / 1000L)
							+ "s"));
		}
	}

	private void getCode(String account) {
		waitDialog = CreateDialog.waitingDialog(ForgetActivity.this);
		AVUser.requestPasswordResetBySmsCodeInBackground(account,
				new RequestMobileCodeCallback() {

					@Override
					public void done(AVException e) {
						// The dialog goes away on every outcome, before the result toast is shown.
						CreateDialog.dismiss(ForgetActivity.this, waitDialog);
						if (null == e) {
							new MyToast(ForgetActivity.this).showinfo("发送成功");
							mCountDownTimer = new CodeCountDownTimer();
							mCountDownTimer.start();
						} else if (e.getCode() == 213) {
							new MyToast(ForgetActivity.this).showinfo("无此用户");
						} else {
							new MyToast(ForgetActivity.this).showinfo("密码找回失败");
						}
					}
				});
	}

	private void findAccount(String account, String psw, String code) {
		waitDialog = CreateDialog.waitingDialog(ForgetActivity.this);
		// The reset request carries only the code and the new password.
		AVUser.resetPasswordBySmsCodeInBackground(code, psw,
				new UpdatePasswordCallback() {

					@Override
					public void done(AVException e) {
						CreateDialog.dismiss(ForgetActivity.this, waitDialog);
						if (null == e) {
							new MyToast(ForgetActivity.this).showinfo("重置密码成功");
							// Returns to the previous screen once the new password is set.
							onBackPressed();
						}else {
							new MyToast(ForgetActivity.this).showinfo("重置密码失败");
						}
					}
				});
	}
}
