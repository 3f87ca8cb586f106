// Stand-in for the LeanCloud Android SDK's AVOSCloud: initialisation (keeps the app context, starts the REST
// stand-in) and SMS codes kept in the in-process cloud's outbox.
package com.avos.avoscloud;

import android.content.Context;

import java.util.Map;

public class AVOSCloud {
    public static Context applicationContext;
    static String appId;
    static String appKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
        appId = applicationId;
        appKey = clientKey;
        RestStandIn.start();
    }

    public static void requestSMSCode(String phone, String templateName, Map<String, Object> env) throws AVException {
        // No SMS reaches the phone, unlike the SDK; a new request replaces the number's earlier
        // code.
        CloudStore.sendSms(phone, templateName, env);
    }

    public static void requestSMSCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        requestSMSCodeInBackground(phone, null, null, callback);
    }

    public static void requestSMSCodeInBackground(String phone, String templateName, Map<String, Object> env,
                                                  RequestMobileCodeCallback callback) {
        CloudStore.inBackground(() -> {
            requestSMSCode(phone, templateName, env);
            return null;
        }, callback);
    }

    public static void verifySMSCodeInBackground(String code, String phone, AVMobilePhoneVerifyCallback callback) {
        CloudStore.inBackground(() -> {
            CloudStore.verifySms(code, phone);
            return null;
        }, callback);
    }
}
