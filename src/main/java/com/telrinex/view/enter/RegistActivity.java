/*
 * Registers a new account by phone number: the user asks for an SMS code, then submits the number,
 * password and code. On submit the code is verified with the cloud service, and only after that
 * succeeds is the user signed up, a UserInformation record saved that links the user, installation
 * id and phone number, and the installation saved pointing to that record, before the main screen
 * opens. Each step starts from the previous step's success callback, so the order is fixed and any
 * failure ends the chain with a toast. A sixty-second countdown keeps the code button disabled
 * after a code was sent, and onDestroy cancels it.
 */
package com.telrinex.view.enter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.telrinex.MApplication;
import com.telrinex.R;
import com.telrinex.notify.MyAction;
import com.telrinex.utils.CommonUtils;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;
import com.telrinex.widget.WVActivity;

/**
 * Handles its own clicks; onClick dispatches on the view id of the back arrow, the code button,
 * the submit button and the agreement text.
 */
public class RegistActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView mBack;
    private TextView mTitle;
    private EditText mAccount;
    private EditText mPassword;
    private EditText mVerifyCode;
    private TextView mVerify;
    private TextView mSubmit;
    private CheckBox mProtorl;
    private TextView mProtorlTV;

    /**
     * Stays null until a code request succeeds, which is why onDestroy checks it before
     * cancelling.
     */
    private CodeCountDownTimer mCountDownTimer;

    /**
     * Waiting dialog shown for the whole registration chain; each end of the chain, success or
     * failure, dismisses it.
     */
    private MDialog waitDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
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
        mBack = (ImageView)findViewById(R.id.title_back_iv);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.title_text_l);
        mTitle.setText("注册");
        mAccount = (EditText)findViewById(R.id.reg_account);
        // Focus starts on the phone number field so the user can type at once.
        mAccount.requestFocus();
        mAccount.requestFocusFromTouch();
        mPassword = (EditText)findViewById(R.id.reg_password);
        mVerifyCode = (EditText)findViewById(R.id.verify_input);
        mVerify = (TextView)findViewById(R.id.verify_get);
        mVerify.setOnClickListener(this);
        mSubmit = (TextView)findViewById(R.id.regist);
        mSubmit.setOnClickListener(this);
        mProtorl = (CheckBox)findViewById(R.id.protorl);
        mProtorlTV = (TextView)findViewById(R.id.protorltv);
        mProtorlTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.verify_get:
                // Only emptiness is checked here, unlike submit, which also runs
                // CommonUtils.isMobileNO; a non-empty but malformed number is still passed to
                // getCode.
                if (!TextUtils.isEmpty(mAccount.getText())) {
                    getCode(mAccount.getText().toString());
                } else {
                    new MyToast(RegistActivity.this).showinfo("请输入正确的手机号码");
                }
                break;
            case R.id.regist:
                // Checks run in order and only the first failing one shows its message: phone
                // format, password, code, then the agreement checkbox. Example: a valid number
                // with an empty password and an unticked box shows only the password message.
                if (!CommonUtils.isMobileNO(mAccount.getText().toString())) {
                    new MyToast(RegistActivity.this).showinfo("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(mPassword.getText())) {
                    new MyToast(RegistActivity.this).showinfo("请输入密码");
                } else if (TextUtils.isEmpty(mVerifyCode.getText())) {
                    new MyToast(RegistActivity.this).showinfo("请输入验证码");
                } else if (!mProtorl.isChecked()) {
                    new MyToast(RegistActivity.this).showinfo("请同意用户注册协议");
                } else {
                    regist(mAccount.getText().toString(),mPassword.getText().toString(),mVerifyCode.getText().toString());
                }
                break;
            case R.id.protorltv:
                Intent intent = new Intent(RegistActivity.this,WVActivity.class);
                // Opens the registration agreement in the in-app web view screen, passing the page
                // address as the url extra.
                intent.putExtra("url","http://protocol-host.example/registration-protocol");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs verify code, sign up, save UserInformation, save installation, each started only inside
     * the previous success callback. The dialog is created before the first call so every failure
     * branch can dismiss it.
     */
    private void regist(final String account, final String password, String code) {
        waitDialog = CreateDialog.waitingDialog(this);
        AVOSCloud.verifySMSCodeInBackground(code, account, new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    final AVUser user = new AVUser();
                    // The phone number is used as both the username and the mobile number of the
                    // new user.
                    user.setUsername(account);
                    user.setPassword(password);
                    user.setMobilePhoneNumber(account);// 设置手机号码
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                final AVObject userInformation = new AVObject("UserInformation");
                                // The pointer and the phone number are read from
                                // AVUser.getCurrentUser() rather than from the local user object.
                                userInformation.put("userObject", AVUser.getCurrentUser());
                                userInformation.put("installation", AVInstallation.getCurrentInstallation().getInstallationId());
                                userInformation.put("patientPhoneNumber", AVUser.getCurrentUser().getMobilePhoneNumber());
                                userInformation.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // Stored in the application-wide field so other
                                            // screens can use this record; the installation saved
                                            // below points to it as well.
                                            MApplication.mAvObject_userinfo = userInformation;
                                            // Subscribes push to a channel named by the phone
                                            // number, with MyAction as the activity for those
                                            // notifications.
                                            PushService.subscribe(RegistActivity.this, account, MyAction.class);
                                            AVInstallation.getCurrentInstallation().put("user", MApplication.mAvObject_userinfo);
                                            // The callback ignores its error: the success toast
                                            // shows and the main screen opens even if saving the
                                            // installation failed.
                                            AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    waitDialog.dismiss();
                                                    new MyToast(RegistActivity.this).showinfo("注册成功");
                                                    Intent intent = new Intent(RegistActivity.this,MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                        } else {
                                            waitDialog.dismiss();
                                            new MyToast(RegistActivity.this).showinfo("注册失败");
                                        }
                                    }
                                });
                                // Keeps the failure toast below for signup errors; a failed save
                                // shows its own.
                                return;
                            }
                            CreateDialog.dismiss(RegistActivity.this, waitDialog);
                            new MyToast(RegistActivity.this).showinfo("注册失败");
                        }
                    });
                }else {
                    // Code verification failed, so signup is never attempted.
                    CreateDialog.dismiss(RegistActivity.this, waitDialog);
                    new MyToast(RegistActivity.this).showinfo("注册失败");
                }
            }
        });
    }

    private void getCode(String phone){
        // On success a fresh timer starts; on failure the button stays enabled so the user can ask
        // again at once.
        AVOSCloud.requestSMSCodeInBackground(phone, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e!=null) {
                    new MyToast(RegistActivity.this).showinfo("验证码发送失败");
                }else {
                    new MyToast(RegistActivity.this).showinfo("验证码发送成功");
                    mCountDownTimer = new CodeCountDownTimer();
                    mCountDownTimer.start();
                }
            }
        });
    }

    /**
     * 验证码倒计时
     */
    final class CodeCountDownTimer extends CountDownTimer {
        /**
         * Disables and recolors the code button as soon as the timer is built, before start, so no
         * second request can be made while it counts.
         */
        public CodeCountDownTimer() {
            // 60 000 ms in total with a 1000 ms interval, so onTick fires about once per second.
            super(60 * 1000, 1000);
            mVerify.setEnabled(false);
            mVerify.setClickable(false);
            mVerify.setTextColor(getResources().getColor(R.color.main_bg));
            mVerify.setBackgroundResource(R.color.main_pressed);
        }

        @Override
        public final void onFinish() {
            // Restores the enabled look and changes the text to ask for a resend.
            mVerify.setText("重新发送");
            mVerify.setEnabled(true);
            mVerify.setClickable(true);
            mVerify.setTextColor(getResources().getColor(R.color.white));
            mVerify.setBackgroundResource(R.color.main_bg);
        }

        @Override
        public final void onTick(final long millisUntilFinished) {
            // Shows whole seconds left, rounded down: at 59 400 ms left it shows 59s.
            mVerify.setText(Html.fromHtml((millisUntilFinished / 1000) + "s"));
        }
    }
}
