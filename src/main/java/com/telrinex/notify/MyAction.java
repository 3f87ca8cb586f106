package com.telrinex.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.MApplication;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.widget.MyToast;
import com.telrinex.widget.WVActivity;
import com.youzan.sdk.YouzanSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by pushes on the account's channel. The log-out push of a log-in on another device logs
 * this device out; other pushes are routed like the default push screen (WVActivity) does.
 */
public class MyAction extends Activity {
    public static final String LOG_OUT = "com.avos.LOG_OUT";
    private static final String DATA = "com.avoscloud.Data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (LOG_OUT.equals(intent.getAction())) {
            if (MApplication.isLogging) {
                // the push of this device's own log-in
                MApplication.isLogging = false;
            } else if (AVUser.getCurrentUser() != null) {
                logout();
            }
        } else {
            route(intent.getStringExtra(DATA));
        }
        finish();
    }

    private void route(String data) {
        Intent next = new Intent(this, MainActivity.class);
        try {
            if (!TextUtils.isEmpty(data) && new JSONObject(data).has("href")) {
                next = new Intent(this, WVActivity.class).putExtra(DATA, data);
            }
        } catch (JSONException e) {
            Log.e("MyAction", e.getMessage() + "");
        }
        startActivity(next);
    }

    private void logout() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("logout"));
        APIManager.getAPI(UserAPI.class).clearUser();
        if (LCChatKit.getInstance().getClient() != null) {
            LCChatKit.getInstance().close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient client, AVIMException e) {
                }
            });
        }
        AVUser.logOut();
        MApplication.mAvObject_userinfo = null;
        YouzanSDK.userLogout(this);
        new MyToast(this).showinfo("您的账号已在其他设备登录，请重新登录");
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
