/*
 * Changes the signed-in user's password and then ends the session. clickUpdatePwd validates the
 * three fields, shows a waiting dialog and calls the LeanCloud REST password update; success leads
 * to logout, while failure maps the HTTP error body to a message. logout clears the stored user,
 * waits 500 ms, broadcasts a local "logout" intent and closes the chat client if one is open. It
 * then unlinks the user from this device's installation record, signs out locally and opens the
 * login screen. The waitDialog field is shared by both stages, each of which creates its own
 * dialog.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.health.app.common.Constant;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.health.app.leancloud.data.rest.LeanCloudBiz;
import com.telrinex.MApplication;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;
import com.youzan.sdk.YouzanSDK;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

public class UpdatePwdActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdatePwdActivity.class));
    }

    private static final String TAG = "UpdatePwdActivity";
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwd2;
    /**
     * Shared by both stages: the update's dialog is dismissed in onNext before logout stores a new
     * one here, which the final logout callback dismisses.
     */
    private MDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        etOldPwd = (EditText) findViewById(R.id.etOldPwd);
        etNewPwd = (EditText) findViewById(R.id.etNewPwd);
        etNewPwd2 = (EditText) findViewById(R.id.etNewPwd2);
    }

    /**
     * Checks run in order and stop at the first failure: old password, new password, confirmation,
     * then equality; for example, with both the old and new fields empty only the old-password
     * message appears.
     */
    public void clickUpdatePwd(View view) {
        final String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etNewPwd.getText().toString();
        final String newPwdConfirm = etNewPwd2.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            new MyToast(this).showinfo("老密码不可为空");
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            new MyToast(this).showinfo("新密码不可为空");
            return;
        }
        // An empty confirmation shows the same message as an empty new password.
        if (TextUtils.isEmpty(newPwdConfirm)) {
            new MyToast(this).showinfo("新密码不可为空");
            return;
        }
        // The comparison is exact, so "abc" and "abc " differ, and nothing compares the new
        // password with the old one.
        if (!newPwd.equals(newPwdConfirm)) {
            new MyToast(this).showinfo("两次输入新密码不一致");
            return;
        }
        // Shown before the request and dismissed in onNext or onError; onComplete leaves it alone.
        waitDialog = CreateDialog.waitingDialog(UpdatePwdActivity.this);
        LeanCloudBiz leanCloudBiz = new LeanCloudBiz();
        // The call carries the app's LeanCloud id and key with both passwords; a wrong old
        // password comes back as an HTTP error handled in onError.
        leanCloudBiz.updatePassword(Constant.LeanCloud.APP_ID, Constant.LeanCloud.APP_KEY, oldPwd, newPwd).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.e(TAG, "onSubscribe() called with: disposable = [" + d + "]");
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                // Uses the application context, which outlives this activity; logout finishes the
                // activity shortly after.
                new MyToast(getApplicationContext()).showinfo("密码修改成功，需要重新登录");
                // Logout starts on the first emitted value; the response's content is not read.
                logout();
            }

            @Override
            public void onError(Throwable e) {
                // An HTTP error whose body parses to JSON with code 210 shows the
                // wrong-old-password message. Other codes, a missing error body and non-HTTP
                // errors show the generic failure. If the body can't be read, is no JSON object or
                // has no "code", msg keeps its initial value, the generic failure too.
                String msg = "密码修改失败";
                if (e instanceof HttpException) {
                    Response<?> response = ((HttpException) e).response();
                    if (response.errorBody() != null) {
                        String errorBody = null;
                        JsonObject json = null;
                        try {
                            errorBody = response.errorBody().string();
                            json = new Gson().fromJson(errorBody, JsonObject.class);
                        } catch (IOException | RuntimeException e1) {
                            // A body that is no JSON object, such as a gateway's error page.
                            e1.printStackTrace();
                        }

                        if (json != null && json.has("code")) {
                            switch (json.get("code").getAsInt()) {
                                case 210:
                                    msg = "原始密码错误";
                                    break;
                                default:
                                    msg = "密码修改失败";
                                    break;
                            }
                        }
                    } else {
                        msg = "密码修改失败";
                    }
                } else {
                    msg = "密码修改失败";
                }

                // Dismissed in every branch before the chosen message is shown.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                new MyToast(getApplicationContext()).showinfo(msg);
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "onComplete() called");
            }
        });
    }

    private void logout() {
        // This dialog covers the 500 ms delay and the whole async chain below. It is dismissed
        // only in the final local logout.
        waitDialog = CreateDialog.waitingDialog(UpdatePwdActivity.this);
        // Runs at once; only the steps inside the Runnable below wait the 500 ms.
        APIManager.getAPI(UserAPI.class).clearUser();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A local broadcast with action "logout", delivered only to receivers inside this
                // app that registered for that action.
                LocalBroadcastManager.getInstance(UpdatePwdActivity.this).sendBroadcast(new Intent("logout"));

                //关闭LeanCloud IM通信
                if (LCChatKit.getInstance() != null && LCChatKit.getInstance().getClient() != null && LCChatKit.getInstance().getClient().getClientId() != null) {
                    // Reached only when ChatKit, its client and a client id all exist; otherwise
                    // the else branch goes straight to the installation query. The close result is
                    // ignored, so a failed close still continues the chain.
                    LCChatKit.getInstance().close(new AVIMClientCallback() {
                        @Override
                        public void done(AVIMClient avimClient, AVIMException e) {
                            // Looks up this device's installation record by its installation id;
                            // only the first match is used.
                            AVQuery installationQuery = new AVQuery("_Installation");
                            installationQuery.whereEqualTo("installationId", AVInstallation.getCurrentInstallation().getInstallationId());
                            //noinspection unchecked
                            installationQuery.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    // The save result is ignored. Local logout, clearing the user
                                    // info, Youzan logout and the jump to login all happen whether or
                                    // not the save succeeded, and at once when the query fails or
                                    // finds no record, as there is nothing to save then.
                                    SaveCallback loggedOut = new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            waitDialog.dismiss();
                                            // Local sign-out happens before the login screen
                                            // starts, and finish removes this screen from the back
                                            // stack.
                                            AVUser.logOut();
                                            MApplication.mAvObject_userinfo = null;
                                            YouzanSDK.userLogout(UpdatePwdActivity.this);
                                            Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    };
                                    if (e == null && !list.isEmpty()) {
                                        // Removing the "user" field and saving unlinks this
                                        // installation record from the account; only the first
                                        // record in the list is changed.
                                        list.get(0).remove("user");
                                        list.get(0).saveInBackground(loggedOut);
                                    } else {
                                        // The query error, or null for an empty result, is passed
                                        // on and ignored by the callback.
                                        loggedOut.done(e);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Same query and callback as the branch above, run without closing a chat
                    // client.
                    AVQuery installationQuery = new AVQuery("_Installation");
                    installationQuery.whereEqualTo("installationId", AVInstallation.getCurrentInstallation().getInstallationId());
                    //noinspection unchecked
                    installationQuery.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            SaveCallback loggedOut = new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    waitDialog.dismiss();
                                    AVUser.logOut();
                                    MApplication.mAvObject_userinfo = null;
                                    YouzanSDK.userLogout(UpdatePwdActivity.this);
                                    Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            };
                            if (e == null && !list.isEmpty()) {
                                list.get(0).remove("user");
                                list.get(0).saveInBackground(loggedOut);
                            } else {
                                loggedOut.done(e);
                            }
                        }
                    });
                }
            }
        }, 500);
    }
}
